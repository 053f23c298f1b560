// Stand-in for Google Play services maps (play-services-maps), which needs Google Play services
// that these machines lack: a plain map that draws nothing but keeps what it is given.
package com.google.android.gms.maps.model

class MarkerOptions {
    internal var positionValue: LatLng? = null
    internal var iconValue: BitmapDescriptor? = null
    internal var visibleValue = true

    fun position(latLng: LatLng): MarkerOptions = apply { positionValue = latLng }
    fun icon(icon: BitmapDescriptor?): MarkerOptions = apply { iconValue = icon }
    fun visible(visible: Boolean): MarkerOptions = apply { visibleValue = visible }

    /** A snippet, dragging and the icon's anchor change nothing on a map that draws nothing. */
    fun snippet(snippet: String?): MarkerOptions = this
    fun draggable(draggable: Boolean): MarkerOptions = this
    fun anchor(u: Float, v: Float): MarkerOptions = this
}
