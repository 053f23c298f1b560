// Stand-in for Google Play services maps (play-services-maps), which needs Google Play services
// that these machines lack: a plain map that draws nothing but keeps what it is given.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

/** A line on a GoogleMap stand-in; it keeps its points and style and draws nothing. */
class Polyline internal constructor(private val map: GoogleMap, options: PolylineOptions) {
    var points: List<LatLng> = ArrayList(options.pointsValue)
    var color: Int = options.colorValue
    var width: Float = options.widthValue
    var isVisible: Boolean = options.visibleValue

    /** Takes the line off its map. */
    fun remove() = map.removePolyline(this)
}
