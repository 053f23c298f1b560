/*
 * Place with coordinates, address parts and a time span; count is @Transient, so Java
 * serialization skips it, while userPhysicalActivityType has no default and must be passed.
 */
package com.sm.maptimeline.datalayers.model

data class LocationModel(
    var lat: Double = 0.0,
    var lng: Double = 0.0,
    var address: String? = null,
    var featureName: String? = null,
    var city: String? = null,
    var state: String? = null,
    var country: String? = null,
    var pincode: String? = null,
    var timeFrom: Long = 0,
    var timeTo: Long = 0,
    var isMarker: Boolean = false,
    var isTimeLine: Boolean = false,
    @Transient var count: Int = 1,
    var userPhysicalActivityType: Int
) {

}
