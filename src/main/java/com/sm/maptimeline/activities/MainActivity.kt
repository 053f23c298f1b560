/*
 * Serves as the home screen, showing the user's position on a Google map and routing taps to the
 * timeline and places screens once location access is in place. Every route passes through
 * checkLocationAndProceed, which checks the location permission first and then whether the
 * providers are on, and only then opens a screen or fetches a fix. Denied permissions lead to a
 * rationale dialog or the app settings page, and a disabled provider leads to the location
 * settings prompt. Results from each of these come back through onRequestPermissionsResult,
 * onActivityResult or the three launchers and re-enter the same check with the saved request code.
 * The map draws a marker in two ways: a fix that arrives before the map has loaded is kept in
 * lastLocation and drawn by onMapLoaded, and a later fix is drawn at once.
 */
package com.sm.maptimeline.activities

import app.util.dismissPermissionDialog
import app.util.getMinutesUntilNextWindow
import app.util.hasPermissions
import app.util.isInternetAvailable
import app.util.isNetworkConnected
import app.util.isServiceRunning
import app.util.locationPermissions
import app.util.openPlayStore
import app.util.requestCurrentLocation
import app.util.requestLocationSettings
import app.util.requestPermissions
import app.util.shouldShowPermissionRationale
import app.util.showAdFreePendingDialog
import app.util.showInternetDialog
import app.util.showPermissionDialog
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.common.module.storage.AppPref
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.module.activities.ExitActivity
import com.module.utils.showDialogBuyAdFree
import com.sm.maptimeline.R
import com.sm.maptimeline.datalayers.serverad.OnAdLoaded
import com.sm.maptimeline.notification.workmanager.NotificationWorkStart
import com.sm.maptimeline.services.MyLocationTrackerService
import utils.BannerAds
import app.binding.ActivityMainBinding
import app.callbacks.AdHost
import app.listener.LocationCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.concurrent.TimeUnit

public class MainActivity : BaseActivity(), AdHost, OnAdLoaded, OnMapReadyCallback,
    GoogleMap.OnMapLoadedCallback {

    /**
     * Set in onCreate before init runs, so every view access below depends on onCreate having run
     * first.
     */
    private lateinit var binding: ActivityMainBinding


    // ==========================================
    // FLAGS & STATE VARIABLES
    // ==========================================
    private var comeFromDemo = false
    /**
     * Cached results of the last isLocationEnabled call; they start false and keep their old value
     * when a provider query throws.
     */
    private var gpsEnabled: Boolean = false
    private var networkEnabled: Boolean = false

    // ==========================================
    // MAP & LOCATION VARIABLES
    // ==========================================
    private var googleMap: GoogleMap? = null
    /**
     * The single marker on the map; drawCurrentLocation removes it before adding a new one, so at
     * most one marker is shown.
     */
    private var currentMarker: Marker? = null
    /**
     * Holds the latest non-null fix so onMapLoaded can draw it if the fix came in before the map
     * was ready.
     */
    private var lastLocation: Location? = null

    // ==========================================
    // PERMISSION REQUEST CODES
    // ==========================================
    private var locationSettingsRequestCode = 1996
    private var locationRequestCode: Int = 1997
    private var timelineRequestCode: Int = 1998
    private var placesRequestCode: Int = 1999

    /**
     * Asked for only on API 33 and later, with request code 1234, which onRequestPermissionsResult
     * ignores.
     */
    private val notificationPermissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)

    // ==========================================
    // PERMISSION HANDLERS
    // ==========================================
    private var pendingRequestCode: Int = 0


    // ==========================================
    // ACTIVITY LIFECYCLE
    // ==========================================

    /**
     * Initialize activity
     * Setup UI, permissions, and tracking
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Initialize app components
        init()
    }

    /**
     * Resume activity
     * Update banner and remove-ads button visibility
     */
    override fun onResume() {


        // The banner and the remove-ads button are checked again on every resume. setUpToolbar
        // makes the button visible, and it is hidden here if ads are already removed or if the
        // IS_FROM_PLAY_STORE flag is false.
        if (BannerAds.shouldShowBanner()) {
            BannerAds.showBanner(this, binding.adLayout.layoutAds)
        } else binding.adLayout.layoutAds.visibility = View.GONE
        if (AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) {
            binding.toolbar.btnRemoveAds.visibility = View.GONE
        }
        val fromPlayStore = AppPref.instance.sharedPreferences.getBoolean(
            "IS_FROM_PLAY_STORE", false
        )
        if (!fromPlayStore) {
            binding.toolbar.btnRemoveAds.visibility = View.GONE
        }

        super.onResume()
    }

    // ==========================================
    // CALLBACKS & OVERRIDE HANDLERS
    // ==========================================

    override fun getAdCallback(): AdHost = this

    override fun getAdHeight(): Int? {
        return null
    }

    /**
     * If the user did not arrive from the demo and the isStatusChanged flag is set, the user is
     * sent to DemoActivity and this screen closes, whatever isLoaded says.
     */
    override fun adLoad(isLoaded: Boolean) {
        if (!comeFromDemo) {
            if (AppPref.instance.sharedPreferences.getBoolean(
                    "isStatusChanged",
                    false
                )
            ) {
                startActivity(
                    Intent(
                        this,
                        DemoActivity::class.java
                    )
                )
                finish()
            }
        }
    }

    /**
     * Runs the same banner and remove-ads checks as onResume, then shows the pending purchase
     * dialog if a purchase is still waiting.
     */
    override fun onComplete() {
        if (BannerAds.shouldShowBanner()) {
            BannerAds.showBanner(this, binding.adLayout.layoutAds)
        } else binding.adLayout.layoutAds.visibility = View.GONE
        if (AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) {
            binding.toolbar.btnRemoveAds.visibility = View.GONE
        }
        loadPurchaseState()
    }

    /**
     * The Back press never reaches super, so this screen stays open under ExitActivity rather than
     * finishing.
     */
    override fun onBackPressed() {
        launchActivity(
            Intent(
                this,
                ExitActivity::class.java
            )
        )
    }


    /**
     * Handle map ready event
     */
    override fun onMapReady(gMap: GoogleMap) {
        // Only after this does drawCurrentLocation have a map to draw on. The loaded callback set
        // here fires once the tiles have been rendered.
        this.googleMap = gMap
        this.googleMap?.uiSettings?.isMapToolbarEnabled = false
        this.googleMap?.setOnMapLoadedCallback(this)
    }

    /**
     * Handle map loaded event
     * Draw the last known location or request the current one
     */
    override fun onMapLoaded() {
        // Here a fix is fetched only when none has arrived yet. For example, if init's request
        // returned a fix while the map was still null, drawCurrentLocation did nothing, and that
        // saved fix is drawn now.
        lastLocation?.let { location ->
            drawCurrentLocation(location)
        } ?: run {
            requestCurrentLocation()
        }
    }

    // ==========================================
    // PERMISSION HANDLERS
    // =========================================

    /**
     * Handle permission request results
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Code 1234 belongs to the notification request. It is handled first so that a denied
        // notification permission never opens the location rationale.
        if (requestCode == 1234) {
            // notification permission result needs no handling
            return
        }
        // The same request code is passed on, so granting access from a My Places tap continues
        // straight to My Places.
        if (hasPermissions(this, locationPermissions)) {
            checkLocationAndProceed(requestCode)
        } else {
            showPermissionRationale(
                requestCode,
                getString(R.string.location_permission_msg),
                getString(R.string.alert_for_physical_activity_permission)
            )
        }
    }

    // ==========================================
    // ACTIVITY RESULT HANDLERS
    // =========================================

    /**
     * Handle activity result
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or declined settings prompt falls through with no further action, and the
        // user has to tap again.
        super.onActivityResult(requestCode, resultCode, data)
        // On RESULT_OK from the location settings prompt, the flow resumes with the screen saved
        // in pendingRequestCode, not with this code.
        if (requestCode == locationSettingsRequestCode && resultCode == Activity.RESULT_OK) {
            checkLocationAndProceed(pendingRequestCode)
        }
    }


    private fun loadAds() {
        loadAd(this)
    }

    /**
     * The launchers are registered as property initializers because registerForActivityResult must
     * run before the activity is started. Each one clears the outside-app flag that
     * showPermissionRationale set, then re-checks on behalf of its own destination.
     */
    private val timelineLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            BaseActivity.setOutsideApp(false)
            checkLocationAndProceed(timelineRequestCode)
        }

    private val locationLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            BaseActivity.setOutsideApp(false)
            checkLocationAndProceed(locationRequestCode)
        }

    private val placesLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            BaseActivity.setOutsideApp(false)
            checkLocationAndProceed(placesRequestCode)
        }

    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermissions(this, notificationPermissions)) {
                // Fire and forget: whether the user allows or denies, the result is dropped in
                // onRequestPermissionsResult.
                requestPermissions(this, notificationPermissions, 1234)
            }
        }
    }

    // ==========================================
    // CLICK LISTENERS
    // =========================================

    /**
     * Setup click listeners for buttons
     */
    private fun setClickListeners() {
        binding.toolbar.btnRateApp.setOnClickListener {
            showRateAppDialog()
        }

        // Settings button
        binding.toolbar.btnSettings.setOnClickListener {
            openSettings()
        }

        // Remove ads button
        binding.toolbar.btnRemoveAds.setOnClickListener {
            showBuyAdFreeDialog()
        }

        // My Timeline button
        binding.btnMyTimeline.setOnClickListener {
            // The button and its surrounding layout both go through the same check, so either tap
            // follows the full permission and settings flow.
            checkLocationAndProceed(timelineRequestCode)
        }

        binding.layoutMyTimeline.setOnClickListener {
            checkLocationAndProceed(timelineRequestCode)
        }

        // My Places button
        binding.btnMyPlaces.setOnClickListener {
            checkLocationAndProceed(placesRequestCode)
        }

        binding.layoutMyPlaces.setOnClickListener {
            checkLocationAndProceed(placesRequestCode)
        }
    }

    // ==========================================
    // INITIALIZATION
    // =========================================

    /**
     * Initialize activity UI and tracking
     */
    private fun init() {
        // The order matters. Listeners and the toolbar come first, then notification work is
        // scheduled and ads and the pending purchase are loaded. The first location check then
        // runs, which may start the tracker and ask for a fix, and the map fragment is attached
        // after that.
        comeFromDemo = intent.hasExtra("comeFromDemo")

        // This must be set before checkLocationAndProceed below, or isLocationEnabled would find
        // no manager and report the cached false values.
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager

        setClickListeners()
        setUpToolbar()
        scheduleNotificationWork()

        initAds()

        loadPurchaseState()

        checkLocationAndProceed(locationRequestCode)

        initMapFragment()

        // A tracker service still running after location permission was taken away is stopped, so
        // it never runs without access.
        if (this@MainActivity.isServiceRunning(MyLocationTrackerService::class.java
            ) && !hasPermissions(
                this@MainActivity, locationPermissions
            )
        ) {
            stopService(
                Intent(
                    this@MainActivity, MyLocationTrackerService::class.java
                )
            )
        }
    }

    private fun initAds() {
        loadAds()
    }


    // ==========================================
    // LOCATION ENABLED CHECK
    // =========================================

    /**
     * Check if Location is enabled in settings
     * @return true if both GPS and network providers are enabled
     */
    private var locationManager: LocationManager? = null
    /**
     * Both providers must be on for a true result. For example, GPS on and network off gives true
     * && false, which is false, so the caller opens the settings prompt.
     */
    private fun isLocationEnabled(): Boolean {

        try {
            locationManager?.let { gpsEnabled = it.isProviderEnabled(LocationManager.GPS_PROVIDER) }
        } catch (_: Exception) {
        }

        try {
            locationManager?.let {
                networkEnabled = it.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            }
        } catch (_: Exception) {
        }

        return gpsEnabled && networkEnabled
    }

    /**
     * Check location permissions and proceed
     */
    private fun checkLocationAndProceed(requestCode: Int) {
        // There are three outcomes. Without permission, the permission is requested with this
        // code. With permission but providers off, the settings prompt opens. With both in place,
        // the screen is opened. Any visible permission dialog is closed before either request.
        if (hasPermissions(
                this,
                locationPermissions,
            )
        ) {
            // Saved before the provider check so the settings-prompt path can come back to this
            // same destination.
            pendingRequestCode = requestCode
            if (isLocationEnabled()) {
                requestNotificationPermission()
                navigateToScreen(requestCode)
            } else dismissPermissionDialog()
                .also { requestLocationSettings(this, locationSettingsRequestCode) }
        } else dismissPermissionDialog().also {
                requestPermissions(
                    this, locationPermissions, requestCode
                )
            }
    }


    /**
     * Create marker icon from resource
     */
    private fun createMarkerIcon(context: Context, resId: Int): BitmapDescriptor? {
        // The drawable is drawn at its own size into an ARGB_8888 bitmap, and null comes back if
        // the resource can't be loaded.
        val drawable = ContextCompat.getDrawable(context, resId) ?: return null

        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        drawable.draw(canvas)

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Get readable address from coordinates
     * Uses Geocoder for reverse geocoding
     */
    private fun reverseGeocode(latitude: Double, longitude: Double) {
        // With no network connection no job is started, and the delayed cancel below then acts on
        // null, which does nothing.
        var lookup: Job? = null
        if (isNetworkConnected(this)) {
            // The Geocoder call blocks, so it runs on the IO dispatcher. Only the text update
            // switches to the main thread.
            lookup = lifecycleScope.launch(Dispatchers.IO) {

                val geocoder = Geocoder(
                    this@MainActivity, Locale.getDefault()
                )

                try {

                    // Only one result is asked for, and only its first address line is shown. If
                    // the list is empty or the call throws, tvAddress keeps its previous text.
                    val addresses = geocoder.getFromLocation(latitude, longitude, 1)

                    if (!addresses.isNullOrEmpty()) {
                        val address = addresses[0].getAddressLine(0)
                        withContext(Dispatchers.Main) {
                            binding.tvAddress.text = address
                        }
                    }
                } catch (_: Exception) {
                }
            }
        }
        // Cancel this lookup after a short delay
        Handler(Looper.getMainLooper()).postDelayed({
            // After 1500 ms only this lookup is cancelled: a geocode result that arrives later
            // never reaches tvAddress, and the activity's scope stays usable for later lookups.
            lookup?.cancel()
        }, 1500)
    }

    // ==========================================
    // SCREEN NAVIGATION
    // =========================================

    /**
     * Open My Timeline or My Places, or request the current location
     */
    private fun navigateToScreen(requestCode: Int) {
        // The tracker is started before any route is taken, so reaching a screen by any path also
        // makes sure background tracking is running.
        startLocationService()
        when (requestCode) {
            timelineRequestCode -> {
                launchActivity(
                    Intent(
                        this, MyTimelineActivity::class.java
                    )
                )
            }

            placesRequestCode -> {
                launchActivity(
                    Intent(
                        this, MyPlacesActivity::class.java
                    )
                )
            }

            // When offline, the internet dialog is shown but the fix is still requested. The map
            // marker can therefore appear even though the address lookup will be skipped.
            locationRequestCode, locationSettingsRequestCode -> {
                if (!isNetworkConnected(this)) {
                    showInternetDialog()
                }

                requestCurrentLocation()
            }
        }
    }


    // ==========================================
    // UI SETUP
    // =========================================

    /**
     * Setup toolbar buttons and status bar appearance
     */
    private fun setUpToolbar() {
        val windowInsetsController = WindowCompat.getInsetsController(
            window, window.decorView
        )
        // Dark status bar icons suit a light toolbar background.
        windowInsetsController?.isAppearanceLightStatusBars = true

        // Visible by default here; onResume and onComplete may hide it again.
        binding.toolbar.btnRemoveAds.visibility = View.VISIBLE
        binding.toolbar.tvTitle.text = ""
        binding.toolbar.btnSettings.visibility = View.VISIBLE
        binding.toolbar.btnRateApp.visibility = View.VISIBLE
    }


    // ==========================================
    // MAP MANAGEMENT
    // =========================================

    /**
     * Initialize Google Map fragment
     */
    private fun initMapFragment() {
        // The cast assumes the layout holds a SupportMapFragment with this id. getMapAsync later
        // calls back into onMapReady on this activity.
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.fragmentGoogleMap) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * Draw current location marker on map
     */
    @SuppressLint("MissingPermission")
    private fun drawCurrentLocation(location: Location) {

        // Without permission, or before onMapReady, nothing is drawn, and lastLocation stays as it
        // is for a later draw.
        if (hasPermissions(this, locationPermissions)) {
            googleMap?.let { map ->
                try {
                    currentMarker?.remove()
                    // An anchor of 0.5, 0.5 centres the icon on the coordinate instead of placing
                    // its bottom edge there.
                    currentMarker = map.addMarker(
                        MarkerOptions().position(
                            LatLng(
                                location.latitude,
                                location.longitude
                            )
                        )
                            .icon(createMarkerIcon(this, R.drawable.ic_marker))
                            .draggable(false).visible(true).anchor(0.5f, 0.5f)
                    )
                } catch (e: Exception) {
                    // A failure while adding the marker is only logged. The address lookup and
                    // camera move below still run.
                    e.printStackTrace()
                }
                reverseGeocode(
                    location.latitude, location.longitude
                )
                moveCamera(
                    LatLng(
                        location.latitude,
                        location.longitude
                    )
                )
            }
        }
    }

    /**
     * Move camera to target location on map
     */
    private fun moveCamera(target: LatLng) {
        // Zoom level 18 is close to street level, and the change is animated rather than instant.
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(target, 18.0f)
        googleMap?.animateCamera(cameraUpdate)
    }

    // ==========================================
    // PURCHASE STATE
    // =========================================

    private fun loadPurchaseState() {
        val isPurchasePending = AppPref.instance.sharedPreferences.getBoolean(
            "IS_PURCHASE_PENDING", false
        )
        // Called from init and from onComplete, so the pending purchase dialog can show more than
        // once in a session.
        if (isPurchasePending) showAdFreePendingDialog(this)
    }

    // ==========================================
    // PERMISSION RATIONALE DIALOGS
    // ==========================================

    private fun showPermissionRationale(
        requestCode: Int, title: String, message: String
    ) {
        // Any open dialog is closed first so that only one permission dialog is on screen.
        dismissPermissionDialog()

        showPermissionDialog(
            activity = this,
            requestMessage = title,
            purposeMessage = message,
            allowListener = { view ->
                if (!shouldShowPermissionRationale(
                        this, locationPermissions
                    )
                ) {
                    // When the system will no longer show the request dialog, the only way left is
                    // the app's details page in system settings. The launcher picked by request
                    // code re-runs the check when the user comes back.
                    val intent = Intent()
                    intent.action =
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    BaseActivity.setOutsideApp(true)

                    if (requestCode == timelineRequestCode) {
                        timelineLauncher.launch(intent)
                    } else if (requestCode == placesRequestCode) {
                        placesLauncher.launch(intent)
                    } else if (requestCode == locationRequestCode) {
                        locationLauncher.launch(intent)
                    }
                } else {
                    // While a rationale can still be shown, the system request is simply tried
                    // again with the same code.
                    requestPermissions(
                        this, locationPermissions, requestCode
                    )
                }
            },
            skipListener = {

            })
    }

    // ==========================================
    // TOOLBAR ACTIONS
    // =========================================

    private fun openSettings() {
        launchActivity(
            Intent(
                this,
                SettingActivity::class.java
            )
        )
    }

    private fun showBuyAdFreeDialog() {
        // A purchase is offered only when online. Confirming starts purchaseRemoveAds; otherwise
        // the internet dialog appears instead.
        val isConnected = isInternetAvailable()
        if (isConnected) showDialogBuyAdFree(this) { purchaseRemoveAds() }
        else showInternetDialog()
    }

    private fun showRateAppDialog() {
        com.module.utils.showRateAppDialog(this, {
            openPlayStore()
        })
    }

    /**
     * Returns early without permission, and skips starting when the service is already running, so
     * repeated taps don't start it twice.
     */
    private fun startLocationService() {
        val hasLocation = hasPermissions(this, locationPermissions)
        if (!hasLocation) return
        if (!isServiceRunning(MyLocationTrackerService::class.java)) {
            ContextCompat.startForegroundService(
                this, Intent(
                    this, MyLocationTrackerService::class.java
                )
            )
        }
    }

    private fun requestCurrentLocation() {
        requestCurrentLocation(object : LocationCallback {
                override fun onLocationReceived(location: Location?) {
                    // A null fix is ignored, so any earlier lastLocation and marker stay in place.
                    if (location != null) {
                        lastLocation = location
                        lastLocation?.let { drawCurrentLocation(it) }
                    }
                }
            })
    }

    private fun scheduleNotificationWork() {

        // The first run is delayed by the number of minutes until the next notification window, as
        // worked out by getMinutesUntilNextWindow.
        val initialDelayInMinutes = getMinutesUntilNextWindow()

        val workRequest =
            OneTimeWorkRequest.Builder(NotificationWorkStart::class.java).setInitialDelay(
                initialDelayInMinutes, TimeUnit.MINUTES
            ).build()

        // The request is enqueued without a unique name, so each call to onCreate adds another
        // one-time request.
        WorkManager.getInstance(applicationContext).enqueue(workRequest)
    }
}
