// Stand-in for Google Play services maps (play-services-maps), which needs Google Play services
// that these machines lack: a plain map that draws nothing but keeps what it is given.
package com.google.android.gms.maps

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

/**
 * The map of a SupportMapFragment. It keeps its markers and polylines, takes the camera from the
 * last camera update, shows a marker's info window inside the fragment's view, and turns a tap on
 * that view into a marker click (a visible marker at the camera target) or a map click (the target).
 */
class GoogleMap internal constructor() {

    fun interface OnMapLoadedCallback {
        fun onMapLoaded()
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnMapClickListener {
        fun onMapClick(latLng: LatLng)
    }

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker): View?
        fun getInfoContents(marker: Marker): View?
    }

    private val markerList = ArrayList<Marker>()
    private val polylineList = ArrayList<Polyline>()
    private var loadedCallback: OnMapLoadedCallback? = null
    private var markerClickListener: OnMarkerClickListener? = null
    private var mapClickListener: OnMapClickListener? = null
    private var infoWindowAdapter: InfoWindowAdapter? = null
    private var infoWindowView: View? = null

    /** The fragment's view while it exists. */
    internal var container: FrameLayout? = null
        set(value) {
            infoWindowView?.let { (it.parent as? ViewGroup)?.removeView(it) }
            infoWindowView = null
            field = value
            infoWindowMarker?.let { showInfoWindow(it) }
        }

    internal var infoWindowMarker: Marker? = null
        private set

    val uiSettings = UiSettings()

    var isMyLocationEnabled = false

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2.0f)
        private set

    /** What the map holds now (the stand-in's own view of it, for checks). */
    val markers: List<Marker>
        get() = ArrayList(markerList)
    val polylines: List<Polyline>
        get() = ArrayList(polylineList)

    fun addMarker(options: MarkerOptions): Marker? {
        val marker = Marker(this, options)
        markerList.add(marker)
        return marker
    }

    fun addPolyline(options: PolylineOptions): Polyline {
        val polyline = Polyline(this, options)
        polylineList.add(polyline)
        return polyline
    }

    /** Removes every marker and polyline, and any info window. */
    fun clear() {
        hideInfoWindow()
        markerList.clear()
        polylineList.clear()
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target, update.zoom ?: cameraPosition.zoom)
    }

    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun setOnMapLoadedCallback(callback: OnMapLoadedCallback?) {
        loadedCallback = callback
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        mapClickListener = listener
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    /** Called by the fragment once the map has been handed out: the callback runs once. */
    internal fun reportLoaded() {
        val callback = loadedCallback ?: return
        loadedCallback = null
        callback.onMapLoaded()
    }

    internal fun removeMarker(marker: Marker) {
        if (infoWindowMarker === marker) hideInfoWindow()
        markerList.remove(marker)
    }

    internal fun removePolyline(polyline: Polyline) {
        polylineList.remove(polyline)
    }

    internal fun showInfoWindow(marker: Marker) {
        if (!markerList.contains(marker)) return
        val view = infoWindowAdapter?.let { it.getInfoWindow(marker) ?: it.getInfoContents(marker) }
            ?: return
        infoWindowView?.let { container?.removeView(it) }
        infoWindowMarker = marker
        infoWindowView = view
        val parent = container ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        parent.addView(
            view,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
            )
        )
    }

    internal fun hideInfoWindow() {
        infoWindowView?.let { container?.removeView(it) }
        infoWindowView = null
        infoWindowMarker = null
    }

    /** A tap on the map's view, at the camera target. */
    internal fun onTap() {
        val target = cameraPosition.target
        val marker = markerList.lastOrNull { it.isVisible && it.position == target }
        if (marker != null) {
            val consumed = markerClickListener?.onMarkerClick(marker) ?: false
            if (!consumed) marker.showInfoWindow()
        } else {
            hideInfoWindow()
            mapClickListener?.onMapClick(target)
        }
    }
}
