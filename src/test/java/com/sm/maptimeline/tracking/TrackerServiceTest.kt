/*
 * Robolectric tests for the location tracker service, the boot receiver that starts it and the
 * activity-transition receiver. Two shadows stand in for outside services. OneAddressGeocoder
 * answers with one fixed address, optionally held back by geocoderGate. NotingActivityRecognition
 * hands out a proxy client that records each call. Before each test, the database singleton is
 * reset, permissions are granted and both location providers are enabled. Most tests then start
 * the service as boot does, inject fixes and transitions, wait in settle for the service's
 * coroutines, and read the DAO back.
 */
package com.sm.maptimeline.tracking

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.ACTIVITY_RECOGNITION
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import app.util.formatDate
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.location.ActivityTransition.ACTIVITY_TRANSITION_ENTER
import com.google.android.gms.location.ActivityTransition.ACTIVITY_TRANSITION_EXIT
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.google.android.gms.tasks.Tasks
import com.sm.maptimeline.datalayers.model.LocationModel
import com.sm.maptimeline.datalayers.model.UserPhysicalActivityModel
import com.sm.maptimeline.datalayers.storage.MyTimelineDatabase
import com.sm.maptimeline.datalayers.storage.tables.TimeLineTable
import com.sm.maptimeline.datalayers.storage.tables.UserActivityTable
import com.sm.maptimeline.receiver.SystemBootReceiver
import com.sm.maptimeline.receiver.UserActivityDetectReceiver
import com.sm.maptimeline.services.MyLocationTrackerService
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.lang.reflect.Proxy
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** While set, the geocoder answers only once it is opened. */
@Volatile
private var geocoderGate: CountDownLatch? = null

/** The geocoder's answer; Robolectric's own shadow keeps it per Geocoder, and the service makes its own. */
@Implements(Geocoder::class)
class OneAddressGeocoder {
    /**
     * Ignores its arguments and returns one address. The wait on geocoderGate happens while that
     * address is built, so a set gate blocks the caller's geocoding until the test counts it down.
     */
    @Implementation
    protected fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> =
        listOf(Address(Locale.US).also { geocoderGate?.await() }.apply {
            // TrackerServiceTest expects these values on a saved fix.
            setAddressLine(0, "12 Hill Road, Lakeside, Springfield"); featureName = "12"
            locality = "Springfield"; adminArea = "North"; countryName = "Utopia"; postalCode = "4321"
        })
}

/** Play services' activity recognition, as a client that takes every request and notes it. */
@Implements(ActivityRecognition::class)
class NotingActivityRecognition {
    companion object {
        /**
         * Static and shared by all tests, so the test that uses it clears it first.
         */
        val requests = ArrayList<Pair<String, Any?>>()

        /**
         * Every call on the proxy records the method name and its last argument, then returns an
         * already successful task. For the transition calls, that last argument is the
         * PendingIntent, which lets a removal be matched to its request.
         */
        @JvmStatic
        @Implementation
        fun getClient(context: Context): ActivityRecognitionClient = Proxy.newProxyInstance(
            ActivityRecognitionClient::class.java.classLoader, arrayOf(ActivityRecognitionClient::class.java)
        ) { _, method, args -> requests.add(method.name to args?.last()); Tasks.forResult<Void>(null) } as ActivityRecognitionClient
    }
}

/** What Play services hands the receiver: an intent holding a transition result (or none). */
private fun transitions(vararg events: Pair<Int, Int>) = Intent().also { intent ->
    if (events.isNotEmpty()) SafeParcelableSerializer.serializeToIntentExtra(
        ActivityTransitionResult(events.map { ActivityTransitionEvent(it.first, it.second, 0L) }), intent,
        "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT"
    )
}

/** Jobs 3, 4 and 5: the tracker service as boot and the main screen start it, and its rules. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [OneAddressGeocoder::class])
class TrackerServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val lm = app.getSystemService(LocationManager::class.java)
    /**
     * Reached through getInstance on each read, so after the reset in freshDatabase the first read
     * opens a new database.
     */
    private val dao get() = MyTimelineDatabase.getInstance(app).timelineDao()
    private val now get() = System.currentTimeMillis()
    /**
     * The date key the DAO stores rows under.
     */
    private val today get() = formatDate(now)
    /**
     * Counts the fixes sent in this test; send uses it to space their times.
     */
    private var fixes = 0

    @Before
    fun freshDatabase() {
        // The gate is a file-level variable, so a value left by one test would otherwise block the
        // next.
        geocoderGate = null
        MyTimelineDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACTIVITY_RECOGNITION)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    }

    private fun startTracker(validatedNetwork: Boolean = true): MyLocationTrackerService {
        // Gives the active network the VALIDATED capability. The test that expects "NA" address
        // fields passes false.
        if (validatedNetwork) {
            val cm = app.getSystemService(ConnectivityManager::class.java)
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        }
        // Boot: the receiver asks for the service; the test then runs the intent it asked with.
        SystemBootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        // Robolectric records the start request without running it; nextStartedService takes that
        // intent so it can be checked and used.
        val intent = shadowOf(app).nextStartedService
        assertEquals(MyLocationTrackerService::class.java.name, intent.component!!.className)
        // Builds the real service with the boot intent and runs onCreate and then onStartCommand
        // (flags 0, startId 1).
        return Robolectric.buildService(MyLocationTrackerService::class.java, intent).create().startCommand(0, 1).get()
    }

    /** Waits (bounded) until the service's background jobs are done. */
    private fun settle(service: MyLocationTrackerService) {
        // At most 200 rounds with a 25 ms sleep, so the wait is bounded at about five seconds plus
        // looper time.
        repeat(200) {
            // Runs queued main-looper tasks, which coroutines on the main thread may need in order
            // to resume.
            shadowOf(Looper.getMainLooper()).idle()
            // Done once no child job of the service's lifecycleScope is active.
            if (service.lifecycleScope.coroutineContext.job.children.none { it.isActive }) return
            Thread.sleep(25)
        }
        fail("background work did not finish")
    }

    private fun fix(service: MyLocationTrackerService, lat: Double) {
        send(lat)
        settle(service)
        // Moves the paused main looper's clock 2600 ms ahead, running posted work that falls due,
        // then waits again for whatever that started.
        shadowOf(Looper.getMainLooper()).idleFor(2600, TimeUnit.MILLISECONDS)
        settle(service)
    }

    private fun send(lat: Double) {
        // Each fix lands 300000 ms (five minutes) further on. The third fix, for example, gets
        // time now + 900000 and elapsedRealtimeNanos 900_000_000_000.
        fixes++
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = 77.0; time = now + fixes * 300_000L
            elapsedRealtimeNanos = fixes * 300_000_000_000L
        })
    }

    private fun detect(service: MyLocationTrackerService, type: Int) {
        // An intent carrying one ENTER transition of the given type, delivered the way Play
        // services would deliver it.
        UserActivityDetectReceiver().onReceive(app, transitions(type to ACTIVITY_TRANSITION_ENTER))
        settle(service)
    }

    /**
     * timeFrom is passed in both time positions. The address "Old St" is what the date-change test
     * looks for on the carried entry.
     */
    private fun place(timeFrom: Long, activity: Int = -1) =
        LocationModel(1.0, 2.0, "Old St", "Old", "C", "S", "K", "P", timeFrom, timeFrom, false, false, 0, activity)

    @Test
    fun bootStartsTrackerThatSavesGeocodedFixesUnderToday() {
        val service = startTracker()
        // Read right after start. Later, the first saved entry is expected to close at this time.
        val created = service.getLastUpdateTime()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // Starting posts exactly one notification.
        assertEquals(1, posted.size)
        // The service has registered for GPS updates.
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty())

        fix(service, 12.0)
        val first = dao.getTodayLocationModel(today)!!.lstLocationModel!!
        assertEquals(1, first.size)
        with(first[0]) {
            assertEquals(12.0, lat, 0.0)
            assertEquals("12 Hill Road, Lakeside, Springfield", address)
            // The expected value is the address line's first two comma parts joined by ", ". The
            // second part keeps its own leading space, which gives the double space.
            assertEquals("12 Hill Road,  Lakeside", featureName)
            assertEquals(listOf("Springfield", "North", "Utopia", "4321"), listOf(city, state, country, pincode))
            assertTrue(isMarker && isTimeLine)
        }

        // A later fix closes the previous entry (at the last save, here the service's start) and is
        // appended as a plain point.
        fix(service, 12.5)
        val both = dao.getTodayLocationModel(today)!!.lstLocationModel!!
        assertEquals(2, both.size)
        assertEquals(created, both[0].timeTo)
        assertEquals(12.5, both[1].lat, 0.0)
        // Only the first entry is a marker; the appended point is not.
        assertFalse(both[1].isMarker)
    }

    @Test
    fun predecessorOlderThanTenMinutesBecomesMarkerAndUngeocodedFixIsNA() {
        // Started eleven minutes ago, one minute past the ten-minute limit the test name refers
        // to.
        dao.insertNewTimelineModel(TimeLineTable(0, arrayListOf(place(now - 11 * 60_000L)), today))
        val service = startTracker(validatedNetwork = false)
        fix(service, 13.0)
        val list = dao.getTodayLocationModel(today)!!.lstLocationModel!!
        assertEquals(2, list.size)
        assertTrue(list[0].isMarker && list[0].isTimeLine)
        // The predecessor is closed at least ten minutes after it started, which is consistent
        // with its now - 11 min start.
        assertTrue(list[0].timeTo > list[0].timeFrom + 10 * 60_000L)
        with(list[1]) {
            assertEquals(listOf("NA", "NA", "NA", "NA", "NA"), listOf(address, city, state, country, pincode))
            // Without a geocoded answer, the feature name falls back to the app's missing_timeline
            // text.
            assertEquals(app.getString(com.sm.maptimeline.R.string.missing_timeline), featureName)
        }
    }

    @Test
    fun fixGeocodedTooLateIsStillSavedAsAPlaceholder() {
        // A predecessor from one minute ago, well inside ten minutes.
        dao.insertNewTimelineModel(TimeLineTable(0, arrayListOf(place(now - 60_000L)), today))
        val service = startTracker()
        // Set after start, so only this fix's geocoding is held.
        geocoderGate = CountDownLatch(1)
        // Sent without fix(), so the looper can be advanced while the geocoder is still blocked.
        send(15.0)
        shadowOf(Looper.getMainLooper()).idleFor(2600, TimeUnit.MILLISECONDS)
        settle(service)
        // Releases the blocked geocoder call. The list read below was saved before this point, so
        // it holds "NA" and not the address.
        geocoderGate!!.countDown()
        val list = dao.getTodayLocationModel(today)!!.lstLocationModel!!
        assertEquals(2, list.size)
        assertEquals(listOf(15.0, "NA"), listOf(list[1].lat, list[1].address))
    }

    @Test
    fun bootRetryThatIsRefusedAgainDoesNotCrash() {
        var tries = 0
        val refusing = object : ContextWrapper(app) {
            // Refuses every start and counts the attempts.
            override fun startForegroundService(service: Intent?): ComponentName? {
                tries++
                throw IllegalStateException("not allowed from the background")
            }
        }
        SystemBootReceiver().onReceive(refusing, Intent(Intent.ACTION_BOOT_COMPLETED))
        // Moves the clock far enough for a delayed retry to run.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS)
        // Two attempts means the first try and one retry. The test passing shows the second
        // refusal does not escape onReceive.
        assertEquals(2, tries)
    }

    @Test
    @Config(shadows = [NotingActivityRecognition::class])
    fun destroyRemovesTheActivityUpdatesThatStartAsked() {
        // Clears calls recorded by earlier tests.
        NotingActivityRecognition.requests.clear()
        val service = startTracker()
        service.onDestroy()
        // Destructuring takes the first two recorded calls and fails if fewer than two were made.
        val (asked, removed) = NotingActivityRecognition.requests
        assertEquals("requestActivityTransitionUpdates", asked.first)
        // The removal passes the same last argument, the same PendingIntent, that the request did.
        assertEquals("removeActivityTransitionUpdates" to asked.second, removed)
    }

    @Test
    fun activitiesAreAppendedAndFixIsTaggedWithLatestMovementNotStill() {
        val service = startTracker()
        detect(service, DetectedActivity.WALKING)
        // STILL is logged as an activity too.
        detect(service, DetectedActivity.STILL)
        val acts = dao.getTodayPhysicalActivity(today)!!.lstUserActivities!!
        assertEquals(listOf(DetectedActivity.WALKING, DetectedActivity.STILL), acts.map { it.userActivity })
        // The first activity has an end time no earlier than its start.
        assertTrue(acts[0].userEndTime >= acts[0].userStartTime)

        fix(service, 14.0)
        // The fix takes WALKING, the latest activity other than STILL.
        assertEquals(DetectedActivity.WALKING, dao.getTodayLocationModel(today)!!.lstLocationModel!![0].userPhysicalActivityType)
    }

    @Test
    fun dateChangeRollsBothTablesOverToTheNewDay() {
        // One day (86400000 ms) back gives yesterday's date key.
        val yesterday = formatDate(now - 86_400_000L)
        val lastPlace = place(now - 86_400_000L, DetectedActivity.RUNNING)
        // Yesterday holds an older place from 25 hours ago (90000000 ms) and lastPlace, which is
        // the entry that should roll over.
        dao.insertNewTimelineModel(TimeLineTable(0, arrayListOf(place(now - 90_000_000L), lastPlace), yesterday))
        val act = UserPhysicalActivityModel(DetectedActivity.RUNNING, now - 86_400_000L, now - 86_400_000L)
        dao.insertNewPhysicalActivityModel(UserActivityTable(0, arrayListOf(act), yesterday))
        val service = startTracker()
        // The date-change broadcast reaches the service started above; settle then waits for its
        // work.
        app.sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED))
        settle(service)

        val oldActs = dao.getPhysicalActivityForDate(yesterday)!!.lstUserActivities!!
        // Yesterday's open activity has its end moved past its start.
        assertTrue(oldActs[0].userEndTime > act.userStartTime)
        // A RUNNING activity is carried into today's table.
        assertEquals(DetectedActivity.RUNNING, dao.getTodayPhysicalActivity(today)!!.lstUserActivities!!.single().userActivity)

        val old = dao.getTodayLocationModel(yesterday)!!.lstLocationModel!!
        assertTrue(old[1].isMarker && old[1].isTimeLine)
        // The last place of yesterday is closed at a time that falls today.
        assertTrue(old[1].timeTo > old[1].timeFrom && formatDate(old[1].timeTo) == today)
        val carried = dao.getTodayLocationModel(today)!!.lstLocationModel!!.single()
        assertEquals("Old St", carried.address)
        // The carried copy of the place starts today and is a marker.
        assertTrue(carried.isMarker && formatDate(carried.timeFrom) == today)
    }

    @Test
    fun activityReceiverForwardsEntersAndStillExitOnly() {
        // Returns only the broadcasts sent during this call, each as "action:VALUE extra", with -1
        // when the extra is missing.
        fun sent(intent: Intent): List<String?> {
            val before = shadowOf(app).broadcastIntents.size
            UserActivityDetectReceiver().onReceive(app, intent)
            return shadowOf(app).broadcastIntents.drop(before).map { it.action + ":" + it.getIntExtra("VALUE", -1) }
        }
        // An ENTER forwards the activity type; 8 is DetectedActivity.RUNNING.
        assertEquals(listOf("VALUE_RECEIVED:8"), sent(transitions(DetectedActivity.RUNNING to ACTIVITY_TRANSITION_ENTER)))
        // A STILL exit is sent without a VALUE extra.
        assertEquals(listOf("STILL_EXIT:-1"), sent(transitions(DetectedActivity.STILL to ACTIVITY_TRANSITION_EXIT)))
        // An exit from any other activity, or an intent with no transition result, sends nothing.
        assertEquals(emptyList<String>(), sent(transitions(DetectedActivity.WALKING to ACTIVITY_TRANSITION_EXIT)))
        assertEquals(emptyList<String>(), sent(transitions()))
    }
}
