/*
 * Drives MainActivity under Robolectric through start-up, its buttons and its dialogs. Before each
 * build, the env helper sets location permissions, both location providers and network validation
 * through shadows. The tests then read what the screen started, requested or showed. Two shadow
 * classes replace the fused location client and the geocoder, so a test chooses the position and
 * reads it back as an address. setUp installs a synchronous WorkManager and resets static flags
 * that outlive each activity. Small helpers build the screen, tap views, idle the looper and fetch
 * the next started screen.
 */
package com.sm.maptimeline.main

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.util.getMinutesUntilNextWindow
import app.util.launchedFromNotifFlag
import app.util.locationPermissions
import com.common.module.storage.AppPref
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.tasks.Tasks
import com.module.activities.ExitActivity
import com.sm.maptimeline.R
import com.sm.maptimeline.activities.BaseActivity
import com.sm.maptimeline.activities.DemoActivity
import com.sm.maptimeline.activities.MainActivity
import com.sm.maptimeline.activities.MyPlacesActivity
import com.sm.maptimeline.activities.MyTimelineActivity
import com.sm.maptimeline.activities.SettingActivity
import com.sm.maptimeline.notification.workmanager.NotificationWorkStart
import com.sm.maptimeline.services.MyLocationTrackerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.lang.reflect.Proxy
import java.util.Locale
import java.util.concurrent.TimeUnit

/** Play services' fused provider, answering each request for the current position with [latitude]. */
@Implements(LocationServices::class)
class FixedFusedLocation {
    /**
     * latitude is read each time the proxy answers, so a test can change it between requests. It
     * is volatile because the answer may be built on a thread other than the test's.
     */
    companion object {
        @Volatile
        var latitude = 0.0

        /**
         * Robolectric calls this in place of LocationServices.getFusedLocationProviderClient. The
         * dynamic proxy answers every client method, whatever its arguments, with a completed Task
         * holding a Location from provider "fused" at the current latitude and longitude 0.
         */
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = Proxy.newProxyInstance(
            FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)
        ) { _, _, _ -> Tasks.forResult(Location("fused").also { it.latitude = latitude }) } as FusedLocationProviderClient
    }
}

/** A geocoder that names the street after the latitude. */
@Implements(Geocoder::class)
class LatitudeGeocoder {
    /**
     * Replaces Geocoder.getFromLocation and ignores longitude and max. It returns one address
     * whose first line is "Street " followed by the latitude, so latitude 10.0 reads as "Street
     * 10.0".
     */
    @Implementation
    protected fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> =
        listOf(Address(Locale.US).apply { setAddressLine(0, "Street $lat") })
}

/** The main screen as a user runs it: permissions, providers and network set through shadows. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads AppPref.instance at that moment rather than once per test
     * object.
     */
    private val pref get() = AppPref.instance.sharedPreferences

    @Before
    fun setUp() {
        // Enqueued work runs synchronously, so getWorkInfosByTag sees its state at once without
        // waiting.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        // These statics survive between tests in one JVM. Without the reset, a test could start as
        // if it were returning from the background, from outside the app or from a notification.
        BaseActivity.backgroundState.set(false)
        BaseActivity.setOutsideApp(false)
        launchedFromNotifFlag = false
    }

    /**
     * The defaults describe a ready device: permissions granted, GPS and network providers on, and
     * the active network validated. Each flag turns one of these off. granted=false only skips
     * granting, so permissions granted earlier in the same test stay granted.
     */
    private fun env(granted: Boolean = true, locationOn: Boolean = true, online: Boolean = true) {
        if (granted) shadowOf(app).grantPermissions(*locationPermissions)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        // Offline is modelled by capabilities set without NET_CAPABILITY_VALIDATED.
        if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Advances the main looper by one second, running posted work and delayed work due in that
     * span.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
    /**
     * setup drives the activity through create, start and resume, then idle lets work the screen
     * posted at start-up run before assertions.
     */
    private fun main(intent: Intent? = null) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }
    // Screens started, skipping the system's permission requests that Robolectric records too.
    private fun next(a: Activity) = generateSequence { shadowOf(a).nextStartedActivity }
        .firstOrNull { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }
    /**
     * Class name of the first started screen that is not a permission request, or null when there
     * is none.
     */
    private fun nextClass(a: Activity) = next(a)?.component?.className
    private fun Dialog.has(id: Int) = findViewById<View>(id) != null
    /**
     * Clicks the button of the most recent AlertDialog, then idles so the click's work runs.
     */
    private fun positive() = ShadowAlertDialog.getLatestAlertDialog()
        .getButton(AlertDialog.BUTTON_POSITIVE).performClick().also { idle() }
    /**
     * Calls the screen's permission callback directly, as if the user had denied every location
     * permission under the given code.
     */
    private fun deny(a: MainActivity, code: Int) = a.onRequestPermissionsResult(
        code, locationPermissions, IntArray(locationPermissions.size) { PackageManager.PERMISSION_DENIED }
    ).also { idle() }

    /**
     * With everything ready, start-up starts the tracker once, schedules the notification work
     * once and asks for notifications. The map loads with no marker and no dialog appears. Later
     * taps open their screens without restarting the tracker.
     */
    @Test
    fun mainScreenWithPermissionsStartsTrackingSchedulesAndOpensScreens() {
        env()
        // The work delay depends on the clock, so it is read before and after building the screen.
        // The enqueued delay must equal one of the two, which tolerates a minute boundary passing
        // during the build.
        val before = getMinutesUntilNextWindow()
        val a = main().get()
        val after = getMinutesUntilNextWindow()

        // nextStartedService consumes the first start, so a null peek afterwards proves the
        // tracker was started exactly once.
        assertEquals(MyLocationTrackerService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertNull(shadowOf(app).peekNextStartedService())
        // The work is tagged with the worker's class name; one enqueued entry means start-up
        // scheduled it once.
        val work = WorkManager.getInstance(app).getWorkInfosByTag(NotificationWorkStart::class.java.name).get()
        assertEquals(1, work.size)
        assertEquals(WorkInfo.State.ENQUEUED, work[0].state)
        assertTrue(work[0].initialDelayMillis in setOf(before, after).map { TimeUnit.MINUTES.toMillis(it) })
        // With location already granted, the last request carries code 1234 and includes
        // POST_NOTIFICATIONS.
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(1234, asked.requestCode)
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in asked.requestedPermissions)
        // The map loaded and the position was asked for: the fused provider answers that Play
        // services are missing (logged from its own thread), so no marker is drawn.
        for (i in 1..100) if (ShadowLog.getLogsForTag("GoogleApiManager").isEmpty()) Thread.sleep(50).also { idle() }
        // The loop above polls up to 100 times, 50 ms apart. The logged message must mention
        // location, tying the failure to the position request.
        assertTrue(ShadowLog.getLogsForTag("GoogleApiManager").any { "location" in it.msg })
        var map: GoogleMap? = null
        (a.supportFragmentManager.findFragmentById(R.id.fragmentGoogleMap) as SupportMapFragment).getMapAsync { map = it }
        assertTrue(map!!.markers.isEmpty())
        // No dialog at all, because network, providers and permissions are all on.
        assertNull(ShadowDialog.getLatestDialog())

        // The tracker now runs: the re-checks before each screen do not start it again.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, MyLocationTrackerService::class.java) }))
        // Each button and its layout twin must open the same screen. nextClass skips the
        // permission requests that the re-checks record.
        for ((id, screen) in listOf(
            R.id.btnMyTimeline to MyTimelineActivity::class, R.id.layoutMyTimeline to MyTimelineActivity::class,
            R.id.btnMyPlaces to MyPlacesActivity::class, R.id.layoutMyPlaces to MyPlacesActivity::class
        )) {
            a.tap(id)
            assertEquals(screen.java.name, nextClass(a))
        }
        // Still no second start, because the tracker check sees the service in the running list
        // set above.
        assertNull(shadowOf(app).peekNextStartedService())
    }

    /**
     * The first fix, at latitude 10, must show as "Street 10.0". After the latitude changes to 20,
     * a granted permission result must trigger a fresh lookup that shows "Street 20.0".
     */
    @Test
    @Config(shadows = [FixedFusedLocation::class, LatitudeGeocoder::class])
    fun currentPositionShowsItsAddressAndALaterFixShowsItsOwn() {
        env()
        // A lambda, so each poll reads the current text.
        val address = { a: Activity -> a.findViewById<android.widget.TextView>(R.id.tvAddress).text.toString() }
        // Polls up to 100 times, 50 ms apart, running the main looper each time, because the
        // address may be set from work on another thread.
        fun waitForAddress(a: Activity, expected: String) {
            for (i in 1..100) if (address(a) != expected) Thread.sleep(50).also { shadowOf(Looper.getMainLooper()).idle() }
            assertEquals(expected, address(a))
        }
        FixedFusedLocation.latitude = 10.0
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitForAddress(a, "Street 10.0")
        // Well after the first lookup's time is up, a granted request asks for the position again.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        // Set before the new request, so the proxy's next answer carries latitude 20.
        FixedFusedLocation.latitude = 20.0
        // IntArray(n) holds only zeros, which equal PERMISSION_GRANTED, so this reports every
        // location permission granted under code 1997.
        a.onRequestPermissionsResult(1997, locationPermissions, IntArray(locationPermissions.size))
        waitForAddress(a, "Street 20.0")
    }

    @Test
    fun withoutNetworkTheInternetDialogShowsAndTrackingStillStarts() {
        env(online = false)
        main()
        val dialog = ShadowDialog.getLatestDialog()
        // A close icon without an update button tells the internet dialog apart from the update
        // dialog.
        assertTrue(dialog.isShowing && dialog.has(R.id.ivClose) && !dialog.has(R.id.tvUpdateNow))
        // Tracking still starts offline, because permissions and providers are on.
        assertEquals(MyLocationTrackerService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun deniedPermissionShowsRationaleWithAllowAndSkip() {
        env(granted = false)
        val a = main().get()
        // Without permission, start-up asks for exactly locationPermissions under code 1997 and
        // starts no service.
        assertEquals(1997, shadowOf(a).lastRequestedPermission.requestCode)
        assertTrue(shadowOf(a).lastRequestedPermission.requestedPermissions.contentEquals(locationPermissions))
        assertNull(shadowOf(app).peekNextStartedService())
        a.tap(R.id.btnMyTimeline)
        // A screen button asks again with code 1998 instead of opening its screen.
        assertEquals(1998, shadowOf(a).lastRequestedPermission.requestCode)

        // Denying under 1998 shows the rationale dialog with both messages.
        deny(a, 1998)
        var dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(a.getString(R.string.location_permission_msg),
            dialog.findViewById<android.widget.TextView>(R.id.tvPermissionMessage).text.toString())
        assertEquals(a.getString(R.string.alert_for_physical_activity_permission),
            dialog.findViewById<android.widget.TextView>(R.id.tvPermissionMessage2).text.toString())
        // Skip closes the dialog and starts nothing.
        dialog.findViewById<View>(R.id.tvSkip).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertNull(next(a))

        // Allow while the system will still ask: asks again with the same code.
        deny(a, 1998)
        // Kept to prove that Allow makes a new request rather than leaving the old one as the
        // last.
        val previous = shadowOf(a).lastRequestedPermission
        // With rationale true the system would still prompt, so Allow asks again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tvAllow).performClick()
        assertFalse(dialog.isShowing)
        assertNotSame(previous, shadowOf(a).lastRequestedPermission)
        assertEquals(1998, shadowOf(a).lastRequestedPermission.requestCode)

        // Allow when it will not ask any more: the app's settings page; coming back re-runs the check.
        deny(a, 1998)
        // With rationale false the system would not prompt, so Allow must open the app's details
        // page instead.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvAllow).performClick()
        val settings = next(a)!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The data URI is "package:" plus the package name, which selects this app's page.
        assertEquals("package:" + app.packageName, settings.data.toString())
        // Permissions are granted before the result arrives, so the re-check passes and the
        // requested screen opens.
        env()
        // The screen reruns the check on this result even though its code is RESULT_CANCELED.
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(MyTimelineActivity::class.java.name, nextClass(a))
    }

    @Test
    fun locationOffMakesTheSettingsRequestAndTheScreenGoesOn() {
        env(locationOn = false)
        val a = main().get()
        a.tap(R.id.btnMyPlaces)
        // The settings check fails without Play services: nothing opens, nothing is started or asked.
        assertNull(next(a))
        assertNull(shadowOf(app).peekNextStartedService())
        assertNull(shadowOf(a).lastRequestedPermission)
        // The failed settings check leaves the main screen open.
        assertFalse(a.isFinishing)
    }

    @Test
    fun toolbarActions() {
        env()
        // IS_FROM_PLAY_STORE true makes rating go to the store link and lets remove-ads show.
        pref.edit().putBoolean("IS_FROM_PLAY_STORE", true).commit()
        val a = main().get()
        a.tap(R.id.btnRateApp)
        // positive confirms the rate dialog; the next intent must be the market URI for this
        // package.
        positive()
        assertEquals("market://details?id=" + app.packageName, next(a)!!.data.toString())
        a.tap(R.id.btnSettings)
        assertEquals(SettingActivity::class.java.name, nextClass(a))

        // Offline, remove-ads shows only the internet dialog, identified by ivClose, and no
        // AlertDialog to buy is left showing.
        env(online = false)
        a.tap(R.id.btnRemoveAds)
        assertTrue(ShadowDialog.getLatestDialog().has(R.id.ivClose))
        assertNull(ShadowAlertDialog.getLatestAlertDialog().takeIf { it.isShowing })

        // Online: the buy dialog; the billing stand-in answers unpaid, onComplete refreshes the screen
        // and shows the pending dialog, which its button closes.
        env()
        // Set before the tap, so the refresh that onComplete runs finds a pending purchase and
        // shows its dialog.
        pref.edit().putBoolean("IS_PURCHASE_PENDING", true).commit()
        a.tap(R.id.btnRemoveAds)
        positive()
        // The purchase ends unpaid: REMOVE_ADS_KEY stays false and the button stays visible.
        assertFalse(pref.getBoolean("REMOVE_ADS_KEY", false))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btnRemoveAds).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.adLayout).visibility)
        val pending = ShadowDialog.getLatestDialog()
        assertTrue(pending.isShowing)
        pending.findViewById<View>(R.id.tvBuy).performClick()
        assertFalse(pending.isShowing)

        // No store app: the web page instead.
        shadowOf(app).checkActivities(true)
        // With checkActivities(true), starting an intent that no activity resolves fails. The
        // market URI therefore fails, and this component with an http VIEW filter is the only
        // handler for the fallback.
        val web = ComponentName(app, "Web")
        shadowOf(app.packageManager).addActivityIfNotPresent(web)
        shadowOf(app.packageManager).addIntentFilterForActivity(web, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http")
        })
        a.tap(R.id.btnRateApp)
        positive()
        // The fallback is an http page whose URI ends with "?id=" and the package name.
        val page = next(a)!!.data!!
        assertEquals("http", page.scheme)
        assertTrue(page.toString().endsWith("?id=" + app.packageName))
    }

    @Test
    fun removeAdsShowsOnlyFromStoreWhileAdsAreNotRemoved() {
        env()
        // Cases as (store, removed): only (true, false) shows the button, while (true, true) and
        // (false, false) hide it, which matches store && !removed.
        for ((store, removed) in listOf(true to false, true to true, false to false)) {
            pref.edit().putBoolean("IS_FROM_PLAY_STORE", store).putBoolean("REMOVE_ADS_KEY", removed).commit()
            // A fresh MainActivity in each round, so the preferences are read again at start-up.
            val visible = main().get().findViewById<View>(R.id.btnRemoveAds).visibility == View.VISIBLE
            assertEquals("store=$store removed=$removed", store && !removed, visible)
        }
    }

    @Test
    fun backOpensTheExitScreen() {
        env()
        val a = main().get()
        // Back must start ExitActivity as the next screen.
        a.onBackPressed()
        assertEquals(ExitActivity::class.java.name, nextClass(a))
    }

    @Test
    fun statusChangedSwitchesToDemoWhichGoesOnToMainOnce() {
        env()
        // isStatusChanged true makes start-up open DemoActivity and finish the main screen.
        pref.edit().putBoolean("isStatusChanged", true).commit()
        val a = main().get()
        val toDemo = next(a)!!
        assertEquals(DemoActivity::class.java.name, toDemo.component!!.className)
        assertTrue(a.isFinishing)

        // The demo is built from the intent the main screen sent.
        val demo = Robolectric.buildActivity(DemoActivity::class.java, toDemo).setup().get()
        demo.tap(R.id.tvContinue)
        val toMain = next(demo)!!
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        assertTrue(toMain.hasExtra("comeFromDemo") && demo.isFinishing)

        // The comeFromDemo extra keeps this main screen from going back to the demo, although
        // isStatusChanged is still true.
        val back = main(toMain).get()
        assertNull(next(back))
        assertFalse(back.isFinishing)
    }

    @Test
    fun onStopMarksBackgroundUnlessFromNotificationAndResumeReportsToTheScreen() {
        // The application object observes the process lifecycle, so the test sends ON_STOP to it
        // directly.
        val observer = app as LifecycleEventObserver
        val owner = ProcessLifecycleOwner.get()
        launchedFromNotifFlag = true
        // While launched from a notification, ON_STOP leaves backgroundState false; without the
        // flag it sets it.
        observer.onStateChanged(owner, Lifecycle.Event.ON_STOP)
        assertFalse(BaseActivity.backgroundState.get())
        launchedFromNotifFlag = false
        observer.onStateChanged(owner, Lifecycle.Event.ON_STOP)
        assertTrue(BaseActivity.backgroundState.get())

        // Back in the foreground, the screen's onComplete runs once (shows the pending dialog again).
        env()
        pref.edit().putBoolean("IS_PURCHASE_PENDING", true).commit()
        // Cleared again so that building the screen does not report at once.
        BaseActivity.backgroundState.set(false)
        val c = main()
        val shown = { ShadowDialog.getShownDialogs().size }
        val first = shown()
        observer.onStateChanged(owner, Lifecycle.Event.ON_STOP)
        // A full stop and restart runs BaseActivity.onStart, which clears backgroundState and
        // calls onComplete. That shows the pending dialog again, so exactly one more dialog is
        // shown.
        c.pause().stop().restart().start().resume()
        idle()
        assertEquals(first + 1, shown())
        assertFalse(BaseActivity.backgroundState.get())
        // A pause and resume without a stop skips onStart, so nothing is reported.
        c.pause().resume()
        // Only a return from outside the app does not report: the permission dialog's Allow opened
        // the app's settings page, whose result comes back before the screen resumes.
        shadowOf(app).denyPermissions(*locationPermissions)
        deny(c.get(), 1998)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvAllow).performClick()
        val settings = next(c.get())!!
        val before = shown()
        // The stop marks the app as backgrounded, but leaving for settings marked it as outside
        // the app, so the onStart below reports nothing.
        observer.onStateChanged(owner, Lifecycle.Event.ON_STOP)
        c.pause().stop().restart().start()
        env()
        // The result arrives after start and before resume, as on a device. Handling it clears
        // isOutsideApp and reruns the check, which opens the screen that was asked for.
        shadowOf(c.get()).receiveResult(settings, Activity.RESULT_CANCELED, null)
        c.resume()
        idle()
        // The dialog count is unchanged, because onComplete did not run on this return.
        assertEquals(before, shown())
        assertFalse(BaseActivity.isOutsideApp)
        assertEquals(MyTimelineActivity::class.java.name, nextClass(c.get()))
    }
}
