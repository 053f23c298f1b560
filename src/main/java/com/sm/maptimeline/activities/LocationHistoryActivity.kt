/*
 * Shows the details of one saved location record, passed in as a JSON intent extra together with a
 * date string, as text fields and as a marker on a map. onCreate inflates the binding and calls
 * init, which fills the toolbar, decodes the extras into the text views, requests the map
 * asynchronously, wires the toolbar buttons and loads a banner. When the map is ready it is stored
 * and a load callback is registered. Once the map has loaded, a marker is placed and the camera
 * zooms to it, but only if location permissions are held. Share sends a plain-text summary
 * containing a map link and the times.
 */
package com.sm.maptimeline.activities

import app.util.dateKey
import app.util.formatTime
import app.util.hasPermissions
import app.util.locationDetailKey
import app.util.locationPermissions
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import app.binding.ActivityLocationHistoryBinding
import utils.AdUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.sm.maptimeline.R
import com.sm.maptimeline.datalayers.model.LocationModel
import app.callbacks.AdHost

class LocationHistoryActivity : BaseActivity(), OnMapReadyCallback,
    GoogleMap.OnMapLoadedCallback, View.OnClickListener, AdHost {

    /**
     * Null until onMapReady runs; every use goes through a safe call, so map work requested before
     * then does nothing.
     */
    private var googleMap: GoogleMap? = null
    private lateinit var binding: ActivityLocationHistoryBinding
    /**
     * Stays null when the detail extra is absent, because Gson returns null for null input; every
     * detail field then shows the not-available text.
     */
    private var locationModel: LocationModel? = null
    private var date: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLocationHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    /**
     * Rasterizes a drawable at its intrinsic size into an ARGB_8888 bitmap so it can be used as a
     * marker icon; returns null when the drawable cannot be loaded.
     */
    private fun createMarkerIcon(
        context: Context,
        @DrawableRes resourceId: Int
    ): BitmapDescriptor? {
        val vectorDrawable = ContextCompat.getDrawable(context, resourceId)
        // Bounds must be set before draw, otherwise the drawable paints into an empty rectangle
        // and the bitmap stays transparent.
        vectorDrawable?.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        val bitmap = vectorDrawable?.let {
            Bitmap.createBitmap(
                it.intrinsicWidth, vectorDrawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
        }
        val canvas = bitmap?.let { Canvas(it) }
        if (canvas != null) {
            vectorDrawable?.draw(canvas)
        }
        return bitmap?.let { BitmapDescriptorFactory.fromBitmap(it) }
    }

    override fun getAdHeight(): Int? = null

    /**
     * Extras are read before the map is requested, so locationModel is already set when
     * onMapLoaded later needs its coordinates.
     */
    private fun init() {
        setUpToolbar()
        readIntentExtras()
        setUpMap()
        setUpClickListeners()
        initAdView()
    }

    private fun initAdView() = AdUtils.showBanner(this, binding.adLayout.layoutAds)

    private fun readIntentExtras() {
        val json = intent.getStringExtra(locationDetailKey)
        locationModel = Gson().fromJson(json, LocationModel::class.java)
        date = intent.getStringExtra(dateKey)
        showLocationDetails()
    }

    private fun setUpMap() {
        (supportFragmentManager.findFragmentById(R.id.fragmentGoogleMap) as
                SupportMapFragment).getMapAsync(this)
    }

    private fun setUpClickListeners() {
        binding.toolbar.ivBack.setOnClickListener(this)
        binding.toolbar.ivShare.setOnClickListener(this)
    }

    private fun moveCameraTo(latLng: LatLng) {
        // Zoom 18 gives a close, street-level view centred on the point.
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
        googleMap?.animateCamera(cameraUpdate)
    }

    /**
     * Missing or blank optional fields show the not-available string. Present values, except the
     * feature name, get a leading space, so a city of "Pune" is shown as " Pune".
     */
    private fun showLocationDetails() {
        // Name of place
        if (locationModel?.featureName.isNullOrBlank()) {
            binding.tvFeatureName.text = getString(R.string.not_available)
        } else {
            binding.tvFeatureName.text = locationModel?.featureName
        }
        // Pin Code
        if (locationModel?.pincode.isNullOrBlank()) {
            binding.tvPincode.text = getString(R.string.not_available)
        } else {
            binding.tvPincode.text = " ${locationModel?.pincode}"
        }
        // City
        if (locationModel?.city.isNullOrBlank()) {
            binding.tvCity.text = getString(R.string.not_available)
        } else {
            binding.tvCity.text = " ${locationModel?.city}"
        }
        // State
        if (locationModel?.state.isNullOrBlank()) {
            binding.tvState.text = getString(R.string.not_available)
        } else {
            binding.tvState.text = " ${locationModel?.state}"
        }
        // Country
        if (locationModel?.country.isNullOrBlank()) {
            binding.tvCountry.text = getString(R.string.not_available)
        } else {
            binding.tvCountry.text = " ${locationModel?.country}"
        }
        // Address
        binding.tvAddress.text = locationModel?.address
        // Date
        binding.tvDate.text = " $date"
        // Start time
        binding.tvTimeFrom.text = " ${locationModel?.let { formatTime(it.timeFrom) }}"
        // End time
        binding.tvTimeTo.text = " ${locationModel?.let { formatTime(it.timeTo) }}"
    }

    /**
     * The message joins a maps place link built from lat and lng (for example 12.5 and 77.1 give
     * .../place/12.5,77.1), the date, both formatted times, and a store link built from
     * packageName; the chooser lets the user pick the target app.
     */
    private fun shareLocation() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "My Location Detail : \n" + "http://www.google.com/maps/place/${locationModel?.lat},${locationModel?.lng}"
                    + "\n \nDate : $date" + "\nFrom : ${locationModel?.let { formatTime(it.timeFrom) }}"
                    + "\nTo : ${locationModel?.let { formatTime(it.timeTo) }}"
                    + "\n \nDownload here : https://play.google.com/store/apps/details?id=${packageName}"
        )
        startActivity(Intent.createChooser(intent, "Share location using..."))
    }

    /**
     * The lint warning is suppressed because hasPermissions is checked just below. If building the
     * marker throws, the error is printed and the camera still moves to the point.
     */
    @SuppressLint("MissingPermission")
    private fun showCurrentLocation(latLng: LatLng) {
        if (hasPermissions(this, locationPermissions)) {
            if (googleMap != null) {
                try {
                    val markerOptions = MarkerOptions()
                        .position(latLng)
                        .icon(createMarkerIcon(this@LocationHistoryActivity, R.drawable.ic_marker))
                        .draggable(false)
                        .visible(true)
                        .anchor(0.5f, 0.5f)
                    googleMap?.addMarker(markerOptions)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                moveCameraTo(latLng)
            }
        }
    }

    /**
     * Only stores the map and hides the map toolbar; the marker waits for onMapLoaded so it is
     * added after the map has finished loading.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        this.googleMap?.uiSettings?.isMapToolbarEnabled = false
        this.googleMap?.setOnMapLoadedCallback(this)
    }

    override fun onMapLoaded() {
        locationModel?.let { showCurrentLocation(LatLng(it.lat, it.lng)) }
    }

    /**
     * Only the back and share icons are handled; clicks from any other view fall through and are
     * ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> onBackPressed()
            R.id.ivShare -> shareLocation()
        }
    }

    override fun getAdCallback(): AdHost {
        return this
    }

    /**
     * Reloads the banner when the ad host reports completion.
     */
    override fun onComplete() {
        initAdView()
    }

    private fun setUpToolbar() {
        // Light status-bar appearance switches the status-bar icons to dark so they stay visible
        // on a light toolbar.
        WindowCompat.getInsetsController(window, window.decorView)?.isAppearanceLightStatusBars = true

        binding.toolbar.ivBack.visibility = View.VISIBLE
        binding.toolbar.tvToolbarTitle.visibility = View.VISIBLE
        binding.toolbar.tvToolbarTitle.text = getString(R.string.location_history)
        binding.toolbar.ivShare.visibility = View.VISIBLE
    }
}
