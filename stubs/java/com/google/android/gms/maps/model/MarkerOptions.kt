// Stand-in for Google Play services maps (play-services-maps), which needs Google Play services
// that these machines lack: a plain map that draws nothing but keeps what it is given.
package com.google.android.gms.maps.model

class MarkerOptions {
    internal var positionValue: LatLng? = null
    internal var titleValue: String? = null
    internal var snippetValue: String? = null
    internal var iconValue: BitmapDescriptor? = null
    internal var visibleValue = true

    fun position(latLng: LatLng): MarkerOptions = apply { positionValue = latLng }
    fun title(title: String?): MarkerOptions = apply { titleValue = title }
    fun snippet(snippet: String?): MarkerOptions = apply { snippetValue = snippet }
    fun icon(icon: BitmapDescriptor?): MarkerOptions = apply { iconValue = icon }
    fun visible(visible: Boolean): MarkerOptions = apply { visibleValue = visible }

    /** Dragging and the icon's anchor change nothing on a map that draws nothing. */
    fun draggable(draggable: Boolean): MarkerOptions = this
    fun anchor(u: Float, v: Float): MarkerOptions = this
}
