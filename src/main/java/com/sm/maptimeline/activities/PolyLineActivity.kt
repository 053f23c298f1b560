/*
 * Shows a saved location timeline on a Google map: one marker per stored point, a polyline through
 * them, and one activity icon on each segment between visible stops. onCreate inflates the
 * binding, then init gets the DAO, loads a timeline by the intent's id, and sets up the toolbar,
 * map and calendar. Drawing waits for the map: onMapReady registers the load callback, and
 * onMapLoaded calls drawMarkers, which reads timeLineTable. Picking a day in the calendar queries
 * the DAO on the IO dispatcher, then clears and redraws the map on the main thread. The markers
 * list is shared state: it is filled in list order, so a clicked marker's index finds its
 * LocationModel.
 */
package com.sm.maptimeline.activities

import app.util.formatDate
import app.util.parseToMillis
import app.util.timeLineIdKey
import app.callbacks.AdHost
import app.timeline.MapInfoWindowAdapter
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.CalendarView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.DetectedActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.sm.maptimeline.R
import com.sm.maptimeline.datalayers.model.LocationModel
import com.sm.maptimeline.datalayers.storage.MyTimeLineDao
import com.sm.maptimeline.datalayers.storage.MyTimelineDatabase
import com.sm.maptimeline.datalayers.storage.tables.TimeLineTable
import app.binding.PolyLineBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The activity is its own map-ready, map-loaded and marker-click callback, so all map events
 * return into the methods below.
 */
class PolyLineActivity : BaseActivity(), OnMapReadyCallback,
    GoogleMap.OnMapLoadedCallback,
    GoogleMap.OnMarkerClickListener {

    override fun getAdCallback(): AdHost? = null

    override fun getAdHeight(): Int? = null

    private lateinit var binding: PolyLineBinding
    private var map: GoogleMap? = null
    private var polyline: Polyline? = null
    private var timeLineTable: TimeLineTable? = null
    private lateinit var dao: MyTimeLineDao
    private var infoWindowAdapter: MapInfoWindowAdapter? = null
    /**
     * Holds one marker per LocationModel, added in list order, including points drawn invisible
     * because isMarker is false. onMarkerClick depends on this index match. Activity icons are
     * never added here.
     */
    private val markers = ArrayList<Marker>()

    /**
     * this function is used to draw markers from the list
     * */
    private fun drawMarkers() {
        // While the map is still null nothing is drawn; onMapLoaded calls this again once the map
        // exists.
        map?.let {
            timeLineTable?.lstLocationModel?.forEach { locationModel ->
                val marker = map?.addMarker(
                    MarkerOptions().position(LatLng(locationModel.lat, locationModel.lng))
                        .icon(createMarkerIcon(this, R.drawable.ic_marker))
                        .draggable(false).anchor(0.5f, 0.8f)
                        .visible(locationModel.isMarker)
                )

                marker?.let { mark ->
                    markers.add(mark)
                }

                // draw the polylines while adding a marker
                drawPolyline()
            }

            // add the markers of user activity
            addActivityMarkers()
        }
    }

    private fun toggleCalendar() {
        if (binding.calendarView.visibility == View.GONE) binding.calendarView.visibility =
            View.VISIBLE else binding.calendarView.visibility = View.GONE
    }


    /**
     * function created to draw particular icon for the map marker
     * */
    private fun createMarkerIcon(context: Context, drawableResId: Int): BitmapDescriptor? {
        // Renders the drawable at its intrinsic size into an ARGB_8888 bitmap and wraps it as a
        // map icon. If the resource yields no drawable, every step is skipped and null is
        // returned.
        val drawable = ContextCompat.getDrawable(context, drawableResId)
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val bitmap = drawable?.intrinsicWidth?.let {
            Bitmap.createBitmap(
                it, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
        }
        val canvas = bitmap?.let { Canvas(it) }

        canvas?.let {
            drawable?.draw(canvas)
        }
        return bitmap?.let { BitmapDescriptorFactory.fromBitmap(it) }
    }

    /**
     * function created to draw polylines on google map
     * */
    private fun drawPolyline() {
        // Drops the old line first, so only one polyline is on the map.
        polyline?.remove()
        val myPolyline = PolylineOptions()
        // The bounds cover every marker position. LatLngBounds.Builder.build throws when no point
        // was included; drawMarkers calls this only after adding a marker.
        val mapBounds = LatLngBounds.Builder()
        myPolyline.color(getColor(R.color.colorAccent))
        myPolyline.width(10f)
        myPolyline.visible(true)

        markers.forEach {
            myPolyline.add(LatLng(it.position.latitude, it.position.longitude))
            mapBounds.include(LatLng(it.position.latitude, it.position.longitude))
        }

        polyline = map?.addPolyline(myPolyline)
        // Fits all points on screen with 100 pixels of padding.
        map?.animateCamera(
            CameraUpdateFactory.newLatLngBounds(mapBounds.build(), 100)
        )
    }

    /**
     * function created to add markers for user activity like walking ,bicycle, running or vehicle.
     * */
    private fun addActivityMarkers() {
        var activityIconRes: Int
        var intermediateCount = 0
        var previousLocationModel: LocationModel? = null
        // counts of each activity type seen since the previous marker
        val activityCounts = ArrayList<Pair<Int, Int>>()
        // Points with isMarker true are stops and the others lie between them. Each segment
        // between two stops gets one icon for its most frequent activity type. intermediateCount
        // counts the in-between points since the previous stop.
        timeLineTable?.lstLocationModel?.forEach { newLocationModel ->
            if (newLocationModel.isMarker) {
                // The first stop only opens the first segment and adds its own type with count 1.
                // No icon is drawn, because no earlier stop exists.
                if (previousLocationModel == null) {
                    previousLocationModel = newLocationModel
                    activityCounts.add(Pair(newLocationModel.userPhysicalActivityType, 1))
                } else {
                    if (activityCounts.any { it.first == newLocationModel.userPhysicalActivityType }) {
                        activityCounts.forEach {
                            if (it.first == newLocationModel.userPhysicalActivityType) {
                                // Pairs are immutable, so the count is replaced by index. set does
                                // not change the list's size, so the forEach keeps going. Each
                                // type appears at most once in activityCounts.
                                activityCounts[activityCounts.indexOf(it)] = Pair(it.first, it.second + 1)
                            }
                        }
                    } else {
                        activityCounts.add(Pair(newLocationModel.userPhysicalActivityType, 1))
                    }

                    // Example: a segment whose in-between points are walking, walking, vehicle and
                    // whose closing stop is vehicle gives walking 2 and vehicle 2. Walking was
                    // added first, so it wins the tie.
                    var maxValue = 0
                    var maxKey = -1

                    // pick the most frequent activity type
                    for (entry in activityCounts) {
                        // The strict comparison lets the earliest-added type win a tie.
                        // activityCounts always holds the current stop's type here, so maxKey is
                        // never left at -1.
                        if (entry.second > maxValue) {
                            maxValue = entry.second
                            maxKey = entry.first
                        }
                    }

                    activityIconRes = getActivityIconRes(maxKey)

                    // The icon goes on a point between the two markers: the single intermediate
                    // point, or the middle one. With the previous marker at index 3 and four
                    // points in between (indexes 4 to 7), 3 + (4 + 1) / 2 picks index 5.
                    if (intermediateCount > 0) {
                        // indexOf finds the first element equal to the previous stop. Adding an
                        // offset to it steps into the in-between points.
                        var intermediateLocation: LocationModel?
                        val locationIndex = timeLineTable?.lstLocationModel
                            ?.let {
                                it.indexOf(previousLocationModel)
                            }
                        // For a count of 1, (1 + 1) / 2 is also 1, so both branches pick the same
                        // point. They differ only in the anchor: 0.8 here matches the stop
                        // markers, and 0.5 below centres the icon.
                        if (intermediateCount == 1) {
                            intermediateLocation =
                                locationIndex?.let {
                                    timeLineTable?.lstLocationModel
                                        ?.get(it + intermediateCount)
                                }
                            intermediateLocation?.let { loc ->
                                map?.addMarker(
                                    MarkerOptions().position(LatLng(loc.lat, loc.lng))
                                        .icon(createMarkerIcon(this, activityIconRes))
                                        .draggable(false).anchor(0.5f, 0.8f)
                                        .visible(newLocationModel.isMarker)
                                )
                            }
                        } else {
                            intermediateLocation =
                                locationIndex?.let {
                                    timeLineTable?.lstLocationModel
                                        ?.get(it + ((intermediateCount + 1) / 2))
                                }
                            intermediateLocation?.let { loc ->
                                map?.addMarker(
                                    MarkerOptions().position(LatLng(loc.lat, loc.lng))
                                        .icon(createMarkerIcon(this, activityIconRes))
                                        .draggable(false).anchor(0.5f, 0.5f)
                                        .visible(newLocationModel.isMarker)
                                )
                            }
                        }
                    } else {
                        // With no points between two stops, the icon goes on the great-circle
                        // midpoint of the stops. previousLocationModel is set here because this
                        // branch runs only after the first stop.
                        val middleLatLong =
                            computeMidpoint(
                                previousLocationModel!!.lat,
                                previousLocationModel!!.lng,
                                newLocationModel.lat,
                                newLocationModel.lng
                            )

                        // visible(newLocationModel.isMarker) is true inside this branch, so every
                        // activity icon is shown.
                        map?.addMarker(
                            MarkerOptions().position(middleLatLong)
                                .icon(createMarkerIcon(this, activityIconRes))
                                .draggable(false).anchor(0.5f, 0.5f)
                                .visible(newLocationModel.isMarker)
                        )
                    }

                    // The current stop opens the next segment. Its counts and in-between count
                    // start again from empty, so unlike the first segment, later segments do not
                    // count their opening stop's type.
                    previousLocationModel = newLocationModel
                    activityCounts.clear()
                    intermediateCount = 0
                }
            } else {
                // Non-stop points add to the in-between count and to the tally of the segment they
                // lie in.
                intermediateCount++
                if (activityCounts.any { it.first == newLocationModel.userPhysicalActivityType }) {
                    activityCounts.forEach {
                        if (it.first == newLocationModel.userPhysicalActivityType) {
                            activityCounts[activityCounts.indexOf(it)] = Pair(it.first, it.second + 1)
                        }
                    }
                } else {
                    activityCounts.add(Pair(newLocationModel.userPhysicalActivityType, 1))
                }
            }
        }
    }

    /*
    * load history data for the selected date from database
    * */
    private fun loadHistoryData(dailyTimeStamp: Long) {
        // The DAO query runs on the IO dispatcher. The map and the markers list are changed only
        // on the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            val table = dao.getTodayLocationModel(formatDate(dailyTimeStamp))
            withContext(Dispatchers.Main) {
                // markers is cleared together with map.clear, so the new table's indexes start at
                // zero and onMarkerClick stays aligned.
                markers.clear()
                timeLineTable = table
                map?.clear()
                drawMarkers()
            }
        }
    }

    private fun loadTimeLineFromIntent() {
        val hasId = intent.hasExtra(timeLineIdKey)
        if (hasId) {
            // A missing or non-positive id loads nothing, and timeLineTable stays null until a
            // date is picked.
            val id = intent.getIntExtra(timeLineIdKey, -1)
            if (id > 0) loadTimeLineById(id)
        }
    }

    private fun loadTimeLineById(id: Int) {
        // Runs synchronously during onCreate, before the map callbacks arrive, so drawMarkers
        // later sees this table.
        timeLineTable = dao.getTimeLineTableById(id)
    }

    /**
     * function created to initialize all the functions for class
     * */
    private fun init() {
        // The DAO must exist before loadTimeLineFromIntent uses it. The timeline must be loaded
        // before initCalendar, which reads its date.
        dao = MyTimelineDatabase.getInstance(this).timelineDao()
        loadTimeLineFromIntent()
        setupToolbar()
        initMap() // init google map
        bindClickListeners()
        initCalendar()
    }

    /**
     * function initializes the google map
     * */
    private fun initMap() {
        val googleMapFragment = supportFragmentManager.findFragmentById(R.id.fragmentGoogleMap) as SupportMapFragment
        googleMapFragment.getMapAsync(this)
    }

    /**
     * function initializes the custom calendar view for polyline class.
     * */
    private fun initCalendar() {
        try {
            // If the table or its date is null, the !! throws. That exception, and any parse
            // failure, is swallowed, so the calendar keeps its default date.
            binding.calendarView.date = timeLineTable?.date?.let { parseToMillis(it) }!!
        } catch (e: Exception) {
        }
        // Days after now cannot be picked.
        binding.calendarView.maxDate = System.currentTimeMillis()
        binding.calendarView.setOnDateChangeListener { view, year, month, dayOfMonth ->
            onDateSelected(view, year, month, dayOfMonth)
        }
    }

    private fun onDateSelected(
        view: CalendarView,
        year: Int,
        month: Int,
        dayOfMonth: Int
    ) {
        // CalendarView and Calendar both use 0-based months, so month is passed through unchanged.
        // The time is fixed to 01:00:00.000 in the default time zone before the timestamp goes to
        // loadHistoryData.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        calendar.set(Calendar.HOUR_OF_DAY, 1)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        loadHistoryData(calendar.timeInMillis)
        // Hides the calendar once a day is chosen.
        binding.calendarView.visibility = View.GONE
    }

    /**
     * function created to find the middle point of 2 particular markers.
     * */
    private fun computeMidpoint(
        lat1: Double,
        lon1: Double,
        lat2: Double,
        lon2: Double
    ): LatLng {

        // Spherical midpoint of two points. Example: (0, 0) and (0, 90) give shiftRad = π/2, Bx =
        // 0 and By = 1. ansLat = atan2(0, √2) = 0 and ansLon = 0 + atan2(1, 1) = 45°, so the
        // result is (0, 45).
        val shiftRad = Math.toRadians(lon2 - lon1)

        val lat1Rad = Math.toRadians(lat1)
        val lat2Rad = Math.toRadians(lat2)
        val lon1Rad = Math.toRadians(lon1)

        val Bx = cos(lat2Rad) * cos(shiftRad)
        val By = cos(lat2Rad) * sin(shiftRad)
        val ansLat = atan2(
            sin(lat1Rad) + sin(lat2Rad),
            sqrt((cos(lat1Rad) + Bx) * (cos(lat1Rad) + Bx) + (By * By))
        )
        val ansLon = lon1Rad + atan2(By, cos(lat1Rad) + Bx)

        // ansLon can go past ±180 degrees. The LatLng constructor normalises longitude into range.
        return LatLng(Math.toDegrees(ansLat), Math.toDegrees(ansLon))
    }

    /**
     * function created to bind various click listeners to buttons
     * */
    private fun bindClickListeners() {
        // Method references adapt each handler to View.OnClickListener.
        binding.tbMain.ivBack.setOnClickListener(this::onBackClicked)
        binding.tbMain.ivCalender.setOnClickListener(this::onCalendarClicked)
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun onCalendarClicked(view: View) {
        toggleCalendar()
    }

    /**
     * function created to init the toolbar section of activity
     * */
    private fun setupToolbar() {
        // Status bar icons are drawn dark, for a light toolbar background.
        WindowCompat.getInsetsController(window, window.decorView)?.apply {
            isAppearanceLightStatusBars = true
        }
        binding.tbMain.ivBack.visibility = View.VISIBLE
        binding.tbMain.tvActivityTitle.visibility = View.VISIBLE
        binding.tbMain.tvActivityTitle.text = getString(R.string.my_timeline)
        binding.tbMain.ivCalender.visibility = View.VISIBLE
        // The calendar starts hidden, and the toolbar's calendar icon toggles it.
        binding.calendarView.visibility = View.GONE
    }

    override fun onBackPressed() {
        // Back closes an open calendar first. Only a second press leaves the screen.
        if (binding.calendarView.visibility == View.VISIBLE) {
            binding.calendarView.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must be set before init, because every setup step reads it.
        binding = PolyLineBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    override fun onMapLoaded() {
        // Drawing happens only after the map has loaded. The click listener is attached after the
        // markers exist.
        drawMarkers()
        map?.setOnMarkerClickListener(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // Both map UI extras are turned off. The custom adapter renders info windows from the data
        // set by bindInfo.
        googleMap.uiSettings.isMapToolbarEnabled = false
        googleMap.uiSettings.isCompassEnabled = false
        infoWindowAdapter = MapInfoWindowAdapter(this)
        googleMap.setInfoWindowAdapter(infoWindowAdapter)
        googleMap.setOnMapLoadedCallback(this)
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // Only timeline markers show info. bindInfo runs before showInfoWindow, so the adapter
        // holds this point's data when it renders. Returning true in both branches consumes every
        // click, including clicks on activity icons, so the map's default marker behaviour never
        // runs.
        if (markers.contains(marker)) {
            val locationModel =
                timeLineTable?.lstLocationModel
                    ?.get(markers.indexOf(marker))
            infoWindowAdapter?.bindInfo(
                locationModel?.featureName,
                locationModel?.address,
                locationModel?.timeFrom,
                locationModel?.timeTo
            )
            marker.showInfoWindow()
            return true
        }
        return true
    }

    private fun getActivityIconRes(activityId: Int): Int {
        // Maps the four DetectedActivity movement constants to icons. Any other value, including
        // the -1 left when no type was counted, gets the unknown icon.
        return when (activityId) {
            DetectedActivity.IN_VEHICLE -> R.drawable.ic_tiimeline_vehicle
            DetectedActivity.WALKING -> R.drawable.ic_timeline__walk
            DetectedActivity.RUNNING -> R.drawable.ic_timeline_run
            DetectedActivity.ON_BICYCLE -> R.drawable.ic_timeline_cycle
            else -> R.drawable.ic_unkown
        }
    }

}
