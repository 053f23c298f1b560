/*
 * Lets the user add a place to a stored timeline by tapping a map, then saves it into that
 * timeline's location list. Startup reads the timeline id and times from the intent and loads the
 * timeline from the database before the map is requested. When the map is ready it wires taps and
 * an info window, and once the map has loaded it draws the timeline's markers, a route through
 * them and activity icons between them. A tap places one selection marker and shows the confirm
 * button. Confirming asks for a time range, puts a new geocoded LocationModel into the list by
 * time, writes the list back and finishes with the timeline id as result.
 */
package com.sm.maptimeline.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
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
import utils.IntentKeys
import utils.TimelineUtils
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import app.timeline.MapInfoWindowAdapter
import app.binding.ActivityPickLocationBinding
import app.callbacks.AdHost

/**
 * Acts as its own map-ready, map-loaded, marker-click and view-click listener, so the map
 * callbacks and button taps all arrive on the methods below.
 */
class PickLocationActivity : BaseActivity(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLoadedCallback, AdHost, View.OnClickListener {
    private lateinit var binding: ActivityPickLocationBinding
    private lateinit var map: GoogleMap
    /**
     * The one marker for the user's tap; each new tap removes it before adding a new one.
     */
    private var selectedMarker: Marker? = null
    /**
     * The route drawn by drawRoute; kept so the next call can remove it before drawing again.
     */
    private var routePolyline: Polyline? = null
    /**
     * Stays null until the first map tap, and confirmSelection does nothing while it is null.
     */
    private var selectedLatLng: LatLng? = null
    /**
     * First holds the timeline entries that are markers or timeline points, then saveLocation
     * points it at the timeline's own list and edits it.
     */
    private var locationModels = ArrayList<LocationModel>()

    /**
     * Read from the intent. timelineType, startTime and endTime are later passed to the time range
     * picker.
     */
    private var timelineType = 0
    private var timeLine: TimeLineTable? = null
    private var startTime = 0L
    private var endTime = 0L
    private var sourceType = 0
    private var pathType = 0
    private var extraType = 0
    /**
     * Stays -1 unless the intent has an id. Only values above 0 load a timeline, and this value is
     * returned in the result either way.
     */
    private var timelineId = -1
    private var defaultDuration = IntentKeys.defaultDurationValue()
    private lateinit var timelineDao: MyTimeLineDao
    private var infoWindowAdapter: MapInfoWindowAdapter? = null
    /**
     * One marker per timeline entry, hidden ones included, in list order. onMarkerClick relies on
     * a marker's index here matching its entry's index in lstLocationModel.
     */
    private var markers: ArrayList<Marker> = ArrayList<Marker>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPickLocationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    private fun init() {
        timelineDao = MyTimelineDatabase.getInstance(this).timelineDao()
        WindowCompat.getInsetsController(window, window.decorView)?.apply {
            isAppearanceLightStatusBars = true // Light status bar
        }
        // Extras are read, and the timeline loaded, before the map is requested, so timeLine is
        // already set when the map callbacks run.
        readIntentExtras()
        setupMap()
        setupTitle()
        setupClickListeners()
        // Hidden until a location is tapped, so nothing can be confirmed without a selection.
        binding.btnConfirm.visibility = View.GONE
    }

    private fun setupMap() {
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    private fun setupClickListeners() {
        binding.btnConfirm.setOnClickListener(this)
        binding.toolbar.ivBack.setOnClickListener(this) // Set title back button
    }

    private fun setupTitle() {
        binding.toolbar.tvTitle.text = getString(R.string.select_location)
        binding.toolbar.ivCalendar.visibility = View.GONE
        binding.toolbar.ivFullScreen.visibility = View.GONE
    }

    override fun getAdCallback(): AdHost? = this

    override fun getAdHeight(): Int? = null

    override fun onComplete() {
    }

    override fun onClick(v: View?) {
        // Matches the clicked view against the two views registered in setupClickListeners; any
        // other view is ignored.
        when (v) {
            binding.btnConfirm -> {
                confirmSelection()
            }

            binding.toolbar.ivBack -> {
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    /**
     * Markers are drawn only after the map has loaded, which newLatLngBounds in drawRoute needs
     * because it uses the map's laid-out size. The click listener is set after that.
     */
    override fun onMapLoaded() {
        loadExistingMarkers()
        map.setOnMarkerClickListener(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        map.setOnMapLoadedCallback(this)
        // isMyLocationEnabled needs the fine location permission. The tap listener is registered
        // only in the granted branch, so without the permission no place can be picked and only
        // the message appears.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            map.isMyLocationEnabled = true
            map.setOnMapClickListener { latLng ->
                onMapTapped(latLng)
            }
        } else {
            showMessage(
                getString(R.string.please_allow_location_permission),
                true
            )
        }

        infoWindowAdapter = MapInfoWindowAdapter(this)
        googleMap.setInfoWindowAdapter(infoWindowAdapter)

    }

    /**
     * Returning true consumes the click, which skips the map's default camera move and info
     * window; that is why showInfoWindow is called by hand in both branches.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        // Timeline markers get their stored name, address and times. Any other marker, such as the
        // selection marker or the activity icons from updateMarkerIcons, which are not in markers,
        // is reverse geocoded instead.
        if (markers.contains(marker)) {
            val index = markers.indexOf(marker)
            val model = timeLine?.lstLocationModel?.get(index)
            infoWindowAdapter?.bindInfo(
                model?.featureName,
                model?.address,
                model?.timeFrom,
                model?.timeTo
            )
            marker.showInfoWindow()
        } else {
            val lat = marker.position.latitude
            val lng = marker.position.longitude
            // getFromLocation is called synchronously on this thread, asking for at most one
            // result.
            val geocoder = Geocoder(this, Locale.getDefault())

            try {
                // An empty result list shows "N/A" as the address.
                val addresses: MutableList<Address>? = geocoder.getFromLocation(lat, lng, 1)
                val address = addresses?.firstOrNull()?.getAddressLine(0) ?: "N/A"
                // The name is the first two comma parts of the address line, e.g. "a, b, c" gives
                // "a, b". With one part, featureName is used if present, else that part. split
                // always returns at least one element.
                val split: List<String> = address.split(",")
                var name: String? = addresses?.firstOrNull()?.featureName
                if (split.size > 1) {
                    name = "${split[0]}, ${split[1]}"
                } else {
                    if (name == null) {
                        name = if (split.isNotEmpty()) split[0] else address
                    }
                }

                // A geocoded marker has no stored times, so both the from and to times are the
                // current time.
                infoWindowAdapter?.bindInfo(name, address, System.currentTimeMillis(), System.currentTimeMillis())
                marker.showInfoWindow()


            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return true
    }

    private fun onMapTapped(latLng: LatLng) {
        // Removing first keeps at most one selection marker on the map.
        selectedMarker?.remove()
        showSelectedMarker(latLng)
        selectedLatLng = latLng
        binding.btnConfirm.visibility = View.VISIBLE
    }

    private fun showSelectedMarker(latLng: LatLng) {
        selectedMarker = map.addMarker(
            MarkerOptions()
                .position(LatLng(latLng.latitude, latLng.longitude))
                .icon(this.createMarkerIcon(this, R.drawable.ic_marker))
                .draggable(false)
                .anchor(0.5f, 0.8f)
                .snippet("Lat:${latLng.latitude}\nLng:${latLng.longitude}")
        )
        // selectedLatLng is still the previous tap here, since onMapTapped sets it only after this
        // call. So this branch only runs on later taps, and onMapTapped shows the button anyway.
        if (selectedLatLng != null) {
            binding.btnConfirm.visibility = View.VISIBLE
        }
    }

    @SuppressLint("MissingPermission")
    private fun loadExistingMarkers() {
        // Every entry gets a marker, but only entries with isMarker are shown; hidden ones still
        // count as route points.
        timeLine?.lstLocationModel?.let { timeLine ->
            for (location in timeLine) {

                val currentLatLng = LatLng(location.lat, location.lng)
                val marker = map.addMarker(
                    MarkerOptions()
                        .position(currentLatLng)
                        .icon(this.createMarkerIcon(this, R.drawable.ic_marker))
                        .draggable(false)
                        .anchor(0.5f, 0.8f).visible(location.isMarker)
                )
                if (marker != null)
                    markers.add(marker)

                // Runs once per added marker, so the route and camera are rebuilt on each pass,
                // and the last pass covers all the markers.
                drawRoute()
            }
        }
        // Called after the loop so the activity icons are added once, on top of the full route.
        updateMarkerIcons()
        // Keeps only entries that are markers or timeline points; this list is replaced again by
        // saveLocation.
        timeLine?.lstLocationModel?.filter { model ->
            model.isMarker || model.isTimeLine
        }?.let { locationModels.addAll(it) }

    }


    /**
     * Joins the markers list in order, hidden markers included, and fits the camera around them.
     * LatLngBounds.Builder.build needs at least one included point, so markers must not be empty
     * here.
     */
    private fun drawRoute() {
        if (routePolyline != null) {
            routePolyline!!.remove()
        }

        val polylineOptions = PolylineOptions()
        val builder = LatLngBounds.Builder()
        polylineOptions.color(getColor(R.color.colorAccent))
        polylineOptions.width(10f)
        polylineOptions.visible(true)

        markers.forEach {
            polylineOptions.add(LatLng(it.position.latitude, it.position.longitude))
            builder.include(LatLng(it.position.latitude, it.position.longitude))


        }


        routePolyline = map.addPolyline(polylineOptions)





        val bounds = builder.build()
        // The 100 is padding in pixels between the route bounds and the map edges.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))

    }

    /**
     * Walks the timeline and, for each pair of consecutive marker entries, adds one icon for the
     * activity seen most often from the earlier marker up to the later one. Example: walk marker,
     * walk, vehicle, vehicle, vehicle marker gives walk 2 and vehicle 3, so a vehicle icon is
     * shown.
     */
    private fun updateMarkerIcons() {
        var lastMarkerLocationModel: LocationModel? = null
        var counter = 0
        val activityCounts = ArrayList<Pair<Int, Int>>()
        timeLine?.lstLocationModel?.let { modelList ->
            for (index in 0 until modelList.size) {
                val model = modelList[index]
                // Non-marker entries are path points between markers: they raise counter and add
                // their activity type to the tally.
                if (!model.isMarker) {
                    counter++
                    val exists = activityCounts.any { it.first == model.userPhysicalActivityType }
                    if (exists)
                        activityCounts.forEach {
                            if (it.first == model.userPhysicalActivityType) {
                                val index = activityCounts.indexOf(it)
                                activityCounts[index] = Pair(it.first, it.second + 1)
                            }
                        }
                    else
                        activityCounts.add(Pair(model.userPhysicalActivityType, 1))
                    continue
                }
                // The first marker only opens the first segment; its own activity type seeds the
                // tally with a count of 1.
                if (lastMarkerLocationModel == null) {
                    lastMarkerLocationModel = model
                    activityCounts.add(Pair(model.userPhysicalActivityType, 1))
                    continue
                }
                val exists = activityCounts.any { it.first == model.userPhysicalActivityType }
                if (exists)
                    activityCounts.forEach {
                        if (it.first == model.userPhysicalActivityType) {
                            val inx = activityCounts.indexOf(it)
                            activityCounts[inx] = Pair(it.first, it.second + 1)
                        }
                    }
                else
                    activityCounts.add(Pair(model.userPhysicalActivityType, 1))

                // Strict > keeps the first type that reaches the highest count, so a tie of walk 2
                // and vehicle 2, tallied in that order, picks walk.
                var max = 0
                var activityType = -1
                activityCounts.forEach {
                    if (it.second > max) {
                        max = it.second
                        activityType = it.first
                    }
                }

                // The icon sits on an in-between point when there is one, with index +
                // (counter + 1) / 2 picking the middle one. Example: three points after A at index
                // 4 put it at index 6. With no points in between, it sits at the great-circle
                // midpoint of the two markers.
                if (counter > 0) {
                    // From here on, model is a marker, so visible(model.isMarker) below is always
                    // true.
                    val index = modelList.indexOf(lastMarkerLocationModel)
                    when (counter) {
                        // With one point, (counter + 1) / 2 is also 1, so this case differs from
                        // the next only in its 0.8 anchor.
                        1 -> {
                            val latLng = LatLng(
                                modelList[index + counter].lat,
                                modelList[index + counter].lng
                            )
                            map.addMarker(
                                MarkerOptions()
                                    .position(latLng)
                                    .icon(
                                        createMarkerIcon(
                                            this,
                                            getIconResForType(activityType)
                                        )
                                    )
                                    .draggable(false)
                                    .anchor(0.5f, 0.8f).visible(model.isMarker)
                            )
                        }

                        else -> {
                            val latLng = LatLng(
                                modelList[index + ((counter + 1) / 2)].lat,
                                modelList[index + ((counter + 1) / 2)].lng
                            )
                            map.addMarker(
                                MarkerOptions()
                                    .position(latLng)
                                    .icon(
                                        this.createMarkerIcon(
                                            this,
                                            getIconResForType(activityType)
                                        )
                                    )
                                    .draggable(false)
                                    .anchor(0.5f, 0.5f).visible(model.isMarker)
                            )
                        }
                    }

                } else {
                    // No path points between the two markers, so the icon goes halfway along the
                    // great circle between them.
                    val latLng = computeMidpoint(
                        lastMarkerLocationModel.lat,
                        lastMarkerLocationModel.lng,
                        model.lat,
                        model.lng
                    )
                    map.addMarker(
                        MarkerOptions()
                            .position(latLng)
                            .icon(this.createMarkerIcon(this, getIconResForType(activityType)))
                            .draggable(false)
                            .anchor(0.5f, 0.5f).visible(model.isMarker)
                    )
                }
                // Resets the tally and the count so the next segment starts from this marker.
                activityCounts.clear()
                counter = 0
                lastMarkerLocationModel = model
            }
        }
    }

    /**
     * Works in radians. Example: (0, 0) and (0, 90) give dLon = π/2, Bx = 0 and By = 1. The
     * latitude is atan2(0, √2) = 0 and the longitude is 0 + atan2(1, 1) = 45°, so the midpoint is
     * (0, 45).
     */
    private fun computeMidpoint(
        lat1: Double,
        lng1: Double,
        lat2: Double,
        lng2: Double
    ): LatLng {
        val dLon = Math.toRadians(lng2 - lng1)
        val radiansLat1 = Math.toRadians(lat1)
        val radiansLat2 = Math.toRadians(lat2)
        val radiansLon1 = Math.toRadians(lng1)

        val Bx = cos(radiansLat2) * cos(dLon)
        val By = cos(radiansLat2) * sin(dLon)

        val middleLat = atan2(
            sin(radiansLat1) + sin(radiansLat2),
            sqrt((cos(radiansLat1) + Bx) * (cos(radiansLat1) + Bx) + By * By)
        )
        // The sum is not wrapped here; LatLng brings longitude back into the −180 to 180 range.
        val middleLon = radiansLon1 + atan2(By, cos(radiansLat1) + Bx)

        return LatLng(Math.toDegrees(middleLat), Math.toDegrees(middleLon))
    }

    /**
     * Any other type, such as STILL, ON_FOOT or the -1 default, gets the unknown icon.
     */
    private fun getIconResForType(type: Int): Int {
        return when (type) {

            DetectedActivity.ON_BICYCLE -> R.drawable.ic_timeline_cycle
            DetectedActivity.WALKING -> R.drawable.ic_timeline__walk
            DetectedActivity.RUNNING -> R.drawable.ic_timeline_run
            DetectedActivity.IN_VEHICLE -> R.drawable.ic_tiimeline_vehicle
            else -> R.drawable.ic_unkown
        }
    }

    /**
     * Draws the drawable into an ARGB_8888 bitmap at its intrinsic size, because the map takes
     * bitmap icons. It returns null when the drawable cannot be loaded.
     */
    private fun createMarkerIcon(context: Context, drawableId: Int): BitmapDescriptor? {
        val vectorDrawable = ContextCompat.getDrawable(
            context,
            drawableId
        )
        vectorDrawable?.setBounds(
            0,
            0,
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight
        )


        val bitmap = vectorDrawable?.intrinsicWidth?.let {
            Bitmap.createBitmap(
                it,
                vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
        }
        val canvas = bitmap?.let { Canvas(it) }
        canvas?.let { vectorDrawable?.draw(it) }

        return bitmap?.let { BitmapDescriptorFactory.fromBitmap(it) }
    }

    private fun confirmSelection() {
        selectedLatLng?.let { latLng ->
            saveLocation(latLng.latitude, latLng.longitude)
        }
    }

    private fun saveLocation(latitude: Double?, longitude: Double?) {
        // This aliases the timeline's own list rather than copying it, so the edits below change
        // timeLine in place. Without a timeline the new place goes into an empty list.
        locationModels = (timeLine?.lstLocationModel ?: ArrayList<LocationModel>()) as ArrayList<LocationModel>
        // Pick time range
        TimelineUtils.pickTimeRange(
            this@PickLocationActivity,
            locationModels, startTime, endTime, timelineType
        ) { startTime, endTime ->
            var foundIndex: Int? = null
            // Example with entries [10-20], [15-22] and [25-30] and a startTime of 18: the first
            // two both cover 18, so index 1 ends as indexToRemove, and the loop stops at [25-30].
            var index = 0
            var indexToRemove: Int? = null

            // The break treats the list as ordered by timeFrom. Only the last entry started by
            // startTime that still runs at it is removed, even if several overlap.
            for (item in locationModels) {
                if (item.timeFrom > startTime) {
                    break
                }
                if (item.timeTo >= startTime) {
                    indexToRemove = index
                }
                index++
            }

            if (indexToRemove != null) {
                locationModels.removeAt(indexToRemove)
            }
            // The new entry goes before the first entry that starts after startTime. In the
            // example that is [25-30], now at index 1. If no entry starts later, it goes at the end.
            index = 0
            for (item in locationModels) {
                if (item.timeFrom > startTime) {
                    foundIndex = index
                    break
                }
                index++
            }

            // The confirm path always passes both values; 0.0 only covers a null.
            val latitude = latitude ?: 0.0
            val longitude = longitude ?: 0.0
            val geocoder = Geocoder(this, Locale.getDefault())
            // If geocoding fails or returns no address, the place is saved with N/A fields.
            try {

                val addresses: MutableList<Address>? = runCatching { geocoder.getFromLocation(
                    latitude,
                    longitude,
                    1
                ) }.getOrNull()
                // Unlike onMarkerClick, the fallback text comes from resources. The name is built
                // the same way, from the first two comma parts or featureName.
                val address = addresses?.firstOrNull()?.getAddressLine(0) ?: getString(R.string.n_a)
                val split: List<String> = address.split(",")
                var name: String? = addresses?.firstOrNull()?.featureName
                if (split.size > 1) {
                    name = "${split[0]}, ${split[1]}"
                } else {
                    if (name == null) {
                        name = if (split.isNotEmpty()) split[0] else address
                    }
                }

                val city: String = addresses?.firstOrNull()?.locality ?: getString(R.string.na)
                val state: String = addresses?.firstOrNull()?.adminArea ?: getString(R.string.na)
                val country: String = addresses?.firstOrNull()?.countryName ?: getString(R.string.na)
                val postCode: String = addresses?.firstOrNull()?.postalCode ?: getString(R.string.na)

                // Inserted at the foundIndex position, or at the end, so the list stays in the
                // order of timeFrom.
                locationModels.add(
                    foundIndex ?: locationModels.size,
                    LocationModel(
                        latitude,
                        longitude,
                        address,
                        name,
                        city,
                        state,
                        country,
                        postCode,
                        startTime,
                        endTime,
                        false,
                        true,
                        0,
                        0
                    )
                )

                // Saved only when a timeline is loaded. Otherwise the activity still finishes with
                // RESULT_OK and the default id.
                timeLine?.id?.let { timelineDao.updateLocationModelLocations(it, locationModels) }
                val intent = Intent()
                // Only the id goes back to the caller, which reads the updated list from the
                // database.
                intent.putExtra(IntentKeys.timelineIdKey(), timelineId)

                setResult(RESULT_OK, intent)
                finish()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun readIntentExtras() {
        // All extras are read only when the timeline id is present. Otherwise every field keeps
        // its default.
        if (intent.hasExtra(IntentKeys.timelineIdKey())) {
            // Defaults apply only to missing extras inside this branch: -1 for the id, and the
            // current time for the start and end times.
            timelineId = intent.getIntExtra(IntentKeys.timelineIdKey(), -1)
            timelineType = intent.getIntExtra(IntentKeys.timelineTypeKey(), 0)
            defaultDuration =
                intent.getIntExtra(IntentKeys.defaultDurationKey(), IntentKeys.defaultDurationValue())
            startTime =
                intent.getLongExtra(IntentKeys.startTimeKey(), System.currentTimeMillis())
            endTime = intent.getLongExtra(IntentKeys.endTimeKey(), System.currentTimeMillis())
            sourceType = intent.getIntExtra(IntentKeys.sourceTypeKey(), 0)
            pathType = intent.getIntExtra(IntentKeys.pathTypeKey(), 0)
            extraType = intent.getIntExtra(IntentKeys.extraTypeKey(), 0)

            // An id of 0 or less leaves timeLine null, so the map shows no stored markers and the
            // save writes nothing.
            if (timelineId > 0) {
                loadTimelineById(timelineId)
            }

        }
    }

    /**
     * timeLine is read on the calling thread (the database allows it), so it is set before the map
     * loads and loadExistingMarkers draws it.
     */
    private fun loadTimelineById(timelineId: Int) {
        timeLine = timelineDao.getTimeLineTableById(timelineId)
    }

}
