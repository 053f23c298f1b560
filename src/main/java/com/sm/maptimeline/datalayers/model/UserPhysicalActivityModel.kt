/*
 * Holds one activity code with its start and end times.
 */
package com.sm.maptimeline.datalayers.model

data class UserPhysicalActivityModel(
    var userActivity: Int,
    var userStartTime: Long,
    var userEndTime: Long
){

}
