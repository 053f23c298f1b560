// Stand-in for Google Play services maps (play-services-maps), which needs Google Play services
// that these machines lack: a plain map that draws nothing but keeps what it is given.
package com.google.android.gms.maps.model

class PolylineOptions {
    internal val pointsValue = ArrayList<LatLng>()
    internal var colorValue = 0xFF000000.toInt()
    internal var widthValue = 10f
    internal var visibleValue = true

    fun add(vararg points: LatLng): PolylineOptions = apply { pointsValue.addAll(points) }
    fun color(color: Int): PolylineOptions = apply { colorValue = color }
    fun width(width: Float): PolylineOptions = apply { widthValue = width }
    fun visible(visible: Boolean): PolylineOptions = apply { visibleValue = visible }
}
