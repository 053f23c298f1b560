// Stand-in for Google Play services maps (play-services-maps), which needs Google Play services
// that these machines lack: a plain map that draws nothing but keeps what it is given.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate = CameraUpdate(latLng, zoom)

    /** Points the camera at the bounds' centre; the padding has no effect on a map that draws nothing. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int): CameraUpdate =
        CameraUpdate(bounds.center, null)
}
