/*
 * Exercises three map screens in Robolectric against the app's database: LocationHistoryActivity
 * for one stay, PolyLineActivity for a stored day's route, and PickLocationActivity for adding a
 * stay. Days are written with storeDay through the DAO, and each activity is built with an intent
 * that carries the returned row id. Maps are read back through mapIn, which takes the GoogleMap
 * from the fragment's callback. Map taps are simulated by centring the camera on a point and
 * clicking the fragment's view. Before each test the database singleton is closed and cleared, so
 * rows stored by one test do not reach the next.
 */
package com.sm.maptimeline.maps

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.widget.CalendarView
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.FragmentActivity
import app.util.dateKey
import app.util.formatDate
import app.util.locationDetailKey
import app.util.locationPermissions
import app.util.timeLineIdKey
import com.google.android.gms.location.DetectedActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.gson.Gson
import com.sm.maptimeline.R
import com.sm.maptimeline.activities.LocationHistoryActivity
import com.sm.maptimeline.activities.PickLocationActivity
import com.sm.maptimeline.activities.PolyLineActivity
import com.sm.maptimeline.datalayers.model.LocationModel
import com.sm.maptimeline.datalayers.storage.MyTimelineDatabase
import com.sm.maptimeline.datalayers.storage.tables.TimeLineTable
import com.sm.maptimeline.timeline.pickDay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Locale

/** Location details, the route map and pick-a-location, on days stored through the app's DAO. */
@RunWith(RobolectricTestRunner::class)
class MapScreensTest {

    /**
     * A getter, so it is looked up on each access rather than kept.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Calls getInstance on every access, so it uses whatever instance exists after freshDatabase
     * has cleared the singleton.
     */
    private val dao get() = MyTimelineDatabase.getInstance(app).timelineDao()

    @Before
    fun freshDatabase() {
        // Reaches the private static instance field by reflection. Closing the old database and
        // nulling the field means the next getInstance call does not hand back the previous test's
        // database.
        val field = MyTimelineDatabase::class.java.getDeclaredField("instance")
        field.isAccessible = true
        (field.get(null) as MyTimelineDatabase?)?.close()
        field.set(null, null)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Millis for a day in March 2024 at the given time in the default time zone, with seconds and
     * millis zeroed. For example, at(5, 9, 30) is 5 March at 09:30.
     */
    private fun at(day: Int, hour: Int, minute: Int = 0): Long = Calendar.getInstance().apply {
        set(2024, Calendar.MARCH, day, hour, minute, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * Uses lat for both coordinates, so point(10.2, ...) sits at LatLng(10.2, 10.2). The address
     * is the name plus " street", which becomes "null street" when the name is null.
     */
    private fun point(
        lat: Double, type: Int, marker: Boolean = false, from: Long = 0, to: Long = 0, name: String? = null
    ) = LocationModel(lat, lat, "$name street", name, timeFrom = from, timeTo = to, isMarker = marker,
        userPhysicalActivityType = type)

    /**
     * Stores one day's points under the formatted date of 01:00 on that day and returns the
     * inserted row id as an Int, which the screens take as their timeline id.
     */
    private fun storeDay(day: Int, vararg points: LocationModel): Int =
        dao.insertNewTimelineModel(TimeLineTable(lstLocationModel = points.toList(), date = formatDate(at(day, 1))))
            .toInt()

    /**
     * Relies on getMapAsync calling back before it returns. Otherwise map stays null and the !!
     * throws. The fragment's view is also returned so that tap can click it.
     */
    private fun mapIn(activity: FragmentActivity, id: Int): Pair<GoogleMap, View> {
        val fragment = activity.supportFragmentManager.findFragmentById(id) as SupportMapFragment
        var map: GoogleMap? = null
        fragment.getMapAsync { map = it }
        return map!! to fragment.requireView()
    }

    /**
     * The tests rely on a click on the map view landing at the camera target. The looper is
     * drained afterwards so marker and info-window callbacks have run.
     */
    private fun tap(map: Pair<GoogleMap, View>, latLng: LatLng) {
        map.first.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
        map.second.performClick()
        idle()
    }

    /**
     * Polls up to 100 times, idling the looper and sleeping 50 ms between checks, which gives
     * about five seconds in all. The final assert fails the test if the condition never holds.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(100) { if (condition()) return; idle(); Thread.sleep(50) }
        assertTrue(condition())
    }

    /**
     * The shadow bitmap's description records the drawable it was made from, so tests can match
     * resource names such as ic_marker.
     */
    private fun icon(marker: Marker) = shadowOf(marker.icon!!.bitmap).description

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Launches the details screen with the model as JSON and a fixed date string, then idles so
     * the map setup has finished.
     */
    private fun details(model: LocationModel): LocationHistoryActivity {
        val intent = Intent(app, LocationHistoryActivity::class.java)
            .putExtra(locationDetailKey, Gson().toJson(model)).putExtra(dateKey, "05 Mar 2024")
        return Robolectric.buildActivity(LocationHistoryActivity::class.java, intent).setup().get()
            .also { idle() }
    }

    @Test
    fun locationDetailsShowFieldsMarkerShareAndBack() {
        // Permission is granted here so the screen places a marker; the next test runs without
        // permission and expects none.
        shadowOf(app).grantPermissions(*locationPermissions)
        // The stay runs from 09:30 to 10:15 on 5 March, which is read back below in the From and
        // To fields.
        val model = LocationModel(10.5, 20.25, "1 Main St, Springfield", "Cafe", "Springfield", "State",
            "Country", "12345", at(5, 9, 30), at(5, 10, 15), true, false, 1, DetectedActivity.STILL)
        val activity = details(model)

        assertEquals("Cafe", text(activity, R.id.tvFeatureName))
        // Each detail field shows its value after a leading space, while the name and the address
        // are shown bare.
        assertEquals(" 12345", text(activity, R.id.tvPincode))
        assertEquals(" Springfield", text(activity, R.id.tvCity))
        assertEquals(" State", text(activity, R.id.tvState))
        assertEquals(" Country", text(activity, R.id.tvCountry))
        assertEquals("1 Main St, Springfield", text(activity, R.id.tvAddress))
        assertEquals(" 05 Mar 2024", text(activity, R.id.tvDate))
        assertEquals(" 09:30", text(activity, R.id.tvTimeFrom))
        assertEquals(" 10:15", text(activity, R.id.tvTimeTo))
        val map = mapIn(activity, R.id.fragmentGoogleMap).first
        assertEquals(listOf(LatLng(10.5, 20.25)), map.markers.map { it.position })
        assertEquals(LatLng(10.5, 20.25), map.cameraPosition.target)
        // The ad container holds no views and stays hidden in this run.
        val banner = activity.findViewById<android.view.ViewGroup>(R.id.adLayout)
        assertEquals(listOf(0, View.GONE), listOf(banner.childCount, banner.visibility))

        activity.findViewById<View>(R.id.ivShare).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text carries a maps link built from lat,lng, and the date and both times each
        // on their own line. Passing shared as the message prints it if the check fails.
        assertTrue(shared, shared.contains("http://www.google.com/maps/place/10.5,20.25"))
        assertTrue(shared, shared.contains("Date : 05 Mar 2024\nFrom : 09:30\nTo : 10:15"))

        activity.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun locationDetailsShowNotAvailableForBlankFieldsAndNoMarkerWithoutPermission() {
        // Null, blank and empty strings are all passed so that each kind falls back to the
        // not-available text. The null address shows as empty instead.
        val activity = details(LocationModel(1.0, 2.0, null, " ", "", null, "", null,
            userPhysicalActivityType = 0))
        val notAvailable = app.getString(R.string.not_available)
        for (id in listOf(R.id.tvFeatureName, R.id.tvPincode, R.id.tvCity, R.id.tvState, R.id.tvCountry)) {
            assertEquals(notAvailable, text(activity, id))
        }
        assertEquals("", text(activity, R.id.tvAddress))
        // No permission was granted in this test, so no marker is placed.
        assertTrue(mapIn(activity, R.id.fragmentGoogleMap).first.markers.isEmpty())
    }

    // A (walk) - vehicle, vehicle, walk - B (vehicle) | B - C (run) | C - cycle - D (cycle)
    private val day = arrayOf(
        point(10.0, DetectedActivity.WALKING, true, at(5, 8), at(5, 9), "Home"),
        point(10.1, DetectedActivity.IN_VEHICLE), point(10.2, DetectedActivity.IN_VEHICLE),
        point(10.3, DetectedActivity.WALKING),
        point(10.4, DetectedActivity.IN_VEHICLE, true, at(5, 9, 30), at(5, 10), "Office"),
        point(11.0, DetectedActivity.RUNNING, true, at(5, 11), at(5, 12), "Park"),
        point(11.5, DetectedActivity.ON_BICYCLE),
        point(12.0, DetectedActivity.ON_BICYCLE, true, at(5, 13), at(5, 14), "Shop")
    )

    /**
     * Opens the route screen for a stored timeline row id and idles until the route is drawn.
     */
    private fun route(id: Int): PolyLineActivity = Robolectric.buildActivity(
        PolyLineActivity::class.java, Intent(app, PolyLineActivity::class.java).putExtra(timeLineIdKey, id)
    ).setup().get().also { idle() }

    @Test
    fun routeDrawsMarkersLineAndOneActivityIconBetweenMarkers() {
        val map = mapIn(route(storeDay(5, *day)), R.id.fragmentGoogleMap).first

        // The first markers are the day's points in order. Only stays flagged isMarker are
        // visible, yet every point uses the ic_marker icon.
        val points = map.markers.take(day.size)
        assertEquals(day.map { LatLng(it.lat, it.lng) }, points.map { it.position })
        assertEquals(day.map { it.isMarker }, points.map { it.isVisible })
        assertTrue(points.all { icon(it).contains("ic_marker") })
        // One polyline runs through every point, markers and in-between points alike.
        assertEquals(1, map.polylines.size)
        assertEquals(day.map { LatLng(it.lat, it.lng) }, map.polylines[0].points)

        // Markers after the points are activity icons, one per gap between consecutive visible
        // markers: Home to Office, Office to Park and Park to Shop.
        val icons = map.markers.drop(day.size)
        assertEquals(3, icons.size)
        // three in-between points: the icon sits on the middle one; the type wins 3 to 2
        assertEquals(LatLng(10.2, 10.2), icons[0].position)
        // The 3 to 2 count includes both ends: vehicle at 10.1, 10.2 and Office, walking at Home
        // and 10.3.
        assertTrue(icon(icons[0]).contains("ic_tiimeline_vehicle"))
        // no point in between: the midpoint of the two markers
        assertEquals(10.7, icons[1].position.latitude, 0.01)
        assertEquals(10.7, icons[1].position.longitude, 0.01)
        assertTrue(icon(icons[1]).contains("ic_timeline_run"))
        // one point in between: the icon sits on it
        assertEquals(LatLng(11.5, 11.5), icons[2].position)
        // Cycling at 11.5 and at Shop outnumbers Park's running 2 to 1.
        assertTrue(icon(icons[2]).contains("ic_timeline_cycle"))
    }

    @Test
    fun routeMarkerTapShowsItsInfoWindowAndActivityIconsShowNone() {
        val activity = route(storeDay(5, *day))
        val map = mapIn(activity, R.id.fragmentGoogleMap)

        // A tap on an activity icon opens no info window, so the title view is absent from the
        // activity.
        tap(map, LatLng(10.2, 10.2))
        assertTrue(activity.findViewById<View>(R.id.tvTitle) == null)

        // Office's info window shows its name, the address that point() built, and its stay times
        // as HH:mm.
        tap(map, LatLng(10.4, 10.4))
        assertEquals("Office", text(activity, R.id.tvTitle))
        assertEquals("Office street", text(activity, R.id.tvAddress))
        assertEquals("09:30 - 10:00", text(activity, R.id.tvTime))
    }

    @Test
    fun routeCalendarDrawsThePickedDayAndBackClosesItFirst() {
        val activity = route(storeDay(5, *day))
        // A second day with two visible markers. After it is picked, the map holds 3 markers: the
        // two points plus one activity icon between them.
        storeDay(6, point(20.0, DetectedActivity.WALKING, true), point(20.2, DetectedActivity.WALKING, true))
        val map = mapIn(activity, R.id.fragmentGoogleMap).first
        val calendar = activity.findViewById<CalendarView>(R.id.cvDateSelect)

        // The first back press only hides the open calendar, and the activity keeps running.
        activity.findViewById<View>(R.id.ivCalender).performClick()
        assertEquals(View.VISIBLE, calendar.visibility)
        activity.onBackPressed()
        assertEquals(View.GONE, calendar.visibility)
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.ivCalender).performClick()
        // Picking a day hides the calendar and reloads the route, so waitFor polls until the new
        // day's markers replace the old ones.
        pickDay(calendar, at(6, 1))
        assertEquals(View.GONE, calendar.visibility)
        waitFor { map.markers.size == 3 }
        assertEquals(listOf(20.0, 20.2), map.markers.take(2).map { it.position.latitude })
        assertEquals(listOf(listOf(LatLng(20.0, 20.0), LatLng(20.2, 20.2))), map.polylines.map { it.points })

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /**
     * Opens pick-a-location for a stored row, with a start of 08:00 and an end of 08:30 on 5
     * March.
     */
    private fun pick(id: Int): PickLocationActivity = Robolectric.buildActivity(
        PickLocationActivity::class.java, Intent(app, PickLocationActivity::class.java)
            .putExtra(utils.IntentKeys.timelineIdKey(), id)
            .putExtra(utils.IntentKeys.startTimeKey(), at(5, 8))
            .putExtra(utils.IntentKeys.endTimeKey(), at(5, 8, 30))
    ).setup().get().also { idle() }

    /** Robolectric's own Geocoder shadow keeps its answer per instance; the screen makes its own. */
    @Implements(Geocoder::class)
    class LakeGeocoder {
        /**
         * Every lookup answers with the same single US address, whatever coordinates are asked
         * for, and the saved stay's fields come from it.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.US).apply {
                setAddressLine(0, "5 Lake Rd, Lakeside, Country"); locality = "Lakeside"; adminArea = "State"
                countryName = "Country"; postalCode = "999"
            })
    }

    /**
     * The w360dp-h640dp qualifier gives a phone-sized screen for the dialog layout checks below.
     */
    @Test
    @Config(shadows = [LakeGeocoder::class], qualifiers = "w360dp-h640dp")
    fun pickLocationInsertsTheNewStayReplacingTheRunningOneAndSavesIt() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Three stays of type 0: Home 08:00-09:00, Office 09:00-10:00 and Park 11:00-12:00.
        val id = storeDay(5,
            point(10.0, 0, true, at(5, 8), at(5, 9), "Home"),
            point(10.4, 0, true, at(5, 9), at(5, 10), "Office"),
            point(11.0, 0, true, at(5, 11), at(5, 12), "Park"))
        val activity = pick(id)
        val map = mapIn(activity, R.id.map_fragment)
        // The stored stays are drawn first as markers joined by one polyline, and Confirm stays
        // hidden until a place is tapped.
        assertEquals(listOf(10.0, 10.4, 11.0), map.first.markers.take(3).map { it.position.latitude })
        assertEquals(1, map.first.polylines.size)
        val confirm = activity.findViewById<View>(R.id.btnConfirm)
        assertEquals(View.GONE, confirm.visibility)

        // Tapping an empty spot adds a marker there as the last one and shows Confirm.
        tap(map, LatLng(30.0, 40.0))
        assertEquals(LatLng(30.0, 40.0), map.first.markers.last().position)
        assertEquals(View.VISIBLE, confirm.visibility)

        val (dialog, pickers) = timeDialog(activity)
        // Both times, then the buttons below them, on a phone's screen.
        val ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // Gives the screen-space top of a view. It is used to check that OK sits wholly below the
        // second picker and ends above the bottom of the display.
        fun top(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }[1]
        assertTrue(pickers[1].height > 0 && top(ok) >= top(pickers[1]) + pickers[1].height)
        assertTrue(top(ok) + ok.height <= app.resources.displayMetrics.heightPixels)
        // Chooses 09:30 to 10:30, which overlaps Office's stay from 09:00 to 10:00.
        pickers[0].hour = 9; pickers[0].minute = 30
        pickers[1].hour = 10; pickers[1].minute = 30
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // On OK the screen finishes with RESULT_OK and sends back the timeline id it was given.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(id, shadowOf(activity).resultIntent.getIntExtra(utils.IntentKeys.timelineIdKey(), 0))
        val saved = dao.getTimeLineTableById(id)!!.lstLocationModel!!
        // Office (09:00-10:00) was running at 09:30: gone; the new stay goes before Park (11:00)
        assertEquals(listOf("Home", "5 Lake Rd,  Lakeside", "Park"), saved.map { it.featureName })
        // The new stay holds the tapped coordinates, the picked times on the same day and the
        // geocoded fields. It is stored as a timeline point rather than a visible marker.
        val stay = saved[1]
        assertEquals(listOf(30.0, 40.0), listOf(stay.lat, stay.lng))
        assertEquals(listOf(at(5, 9, 30), at(5, 10, 30)), listOf(stay.timeFrom, stay.timeTo))
        assertEquals(listOf("5 Lake Rd, Lakeside, Country", "Lakeside", "State", "Country", "999"),
            listOf(stay.address, stay.city, stay.state, stay.country, stay.pincode))
        assertEquals(listOf(false, true), listOf(stay.isMarker, stay.isTimeLine))
    }

    /** Confirm's time-range dialog and its two pickers. */
    private fun timeDialog(activity: Activity): Pair<AlertDialog, List<TimePicker>> {
        // The pickers are found by a depth-first walk of the dialog's decor view, so pickers[0] is
        // the first in layout order and sets the start time.
        activity.findViewById<View>(R.id.btnConfirm).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val pickers = ArrayList<TimePicker>()
        fun collect(v: View) { if (v is TimePicker) pickers.add(v) else if (v is android.view.ViewGroup)
            for (i in 0 until v.childCount) collect(v.getChildAt(i)) }
        collect(dialog.window!!.decorView)
        return dialog to pickers
    }

    @Test
    fun pickLocationWithoutAnAddressSavesThePlaceAfterTheLastStay() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Home 08:00-09:00 and Office 09:00-10:00, then a stay chosen for 11 to 12.
        val id = storeDay(5, point(10.0, 0, true, at(5, 8), at(5, 9), "Home"), point(10.4, 0, true, at(5, 9), at(5, 10), "Office"))
        val activity = pick(id)
        tap(mapIn(activity, R.id.map_fragment), LatLng(30.0, 40.0))
        // Robolectric's own geocoder finds no address.
        val (dialog, pickers) = timeDialog(activity)
        // Only the hours are set, and the check on at(5, 11) below expects the minutes to be zero.
        pickers[0].hour = 11; pickers[1].hour = 12
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val saved = dao.getTimeLineTableById(id)!!.lstLocationModel!!
        // With no geocoder result, the name and the address both fall back to the n_a string. The
        // stay is appended after Office because it starts later.
        val notAvailable = app.getString(R.string.n_a)
        assertEquals(listOf("Home", "Office", notAvailable), saved.map { it.featureName })
        assertEquals(listOf(30.0, notAvailable, at(5, 11)), listOf(saved[2].lat, saved[2].address, saved[2].timeFrom))
    }

    @Test
    @Config(shadows = [LakeGeocoder::class])
    fun pickLocationOpenedWithoutATimelineStillReturnsThePlace() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Built without extras, so there is no timeline id, and confirming must still return
        // RESULT_OK.
        val activity = Robolectric.buildActivity(PickLocationActivity::class.java).setup().get().also { idle() }
        tap(mapIn(activity, R.id.map_fragment), LatLng(30.0, 40.0))
        timeDialog(activity).first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun pickLocationWithoutPermissionSaysSoAndTakesNoTap() {
        val activity = pick(storeDay(5, point(10.0, 0, true, at(5, 8), at(5, 9), "Home")))
        // Without permission the screen shows a toast at launch, draws the stored stay, ignores
        // taps and keeps Confirm hidden.
        assertEquals(app.getString(R.string.please_allow_location_permission), ShadowToast.getTextOfLatestToast())
        val map = mapIn(activity, R.id.map_fragment)
        tap(map, LatLng(30.0, 40.0))
        assertEquals(listOf(LatLng(10.0, 10.0)), map.first.markers.map { it.position })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnConfirm).visibility)
    }
}
