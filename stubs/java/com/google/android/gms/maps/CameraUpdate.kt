// Stand-in for Google Play services maps (play-services-maps), which needs Google Play services
// that these machines lack: a plain map that draws nothing but keeps what it is given.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

/** Where a camera update points the camera; a null zoom keeps the current zoom. */
class CameraUpdate internal constructor(internal val target: LatLng, internal val zoom: Float?)
