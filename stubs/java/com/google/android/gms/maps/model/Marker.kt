// Stand-in for Google Play services maps (play-services-maps), which needs Google Play services
// that these machines lack: a plain map that draws nothing but keeps what it is given.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

/** A marker on a GoogleMap stand-in; it keeps what it was given and draws nothing. */
class Marker internal constructor(private val map: GoogleMap, options: MarkerOptions) {
    var position: LatLng = options.positionValue
        ?: throw IllegalArgumentException("MarkerOptions has no position")
    var icon: BitmapDescriptor? = options.iconValue
    var isVisible: Boolean = options.visibleValue

    /** Shows the view of the map's InfoWindowAdapter inside the map's view. */
    fun showInfoWindow() = map.showInfoWindow(this)

    /** Takes the marker off its map. */
    fun remove() = map.removeMarker(this)
}
