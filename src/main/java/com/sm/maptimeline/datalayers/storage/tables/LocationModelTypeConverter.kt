/*
 * Gson JSON conversion that lets Room store a location list in one TEXT column; a null column
 * reads back as an empty list.
 */
package com.sm.maptimeline.datalayers.storage.tables

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sm.maptimeline.datalayers.model.LocationModel

class LocationModelTypeConverter {

    @TypeConverter
    fun locationListToString(locations: List<LocationModel>?): String {
        return Gson().toJson(locations)
    }

    @TypeConverter
    fun stringToLocationList(data: String?): List<LocationModel> {
        if (data == null) {
            return emptyList()
        }
        // The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
        // LocationModel objects instead of maps.
        val listType = object : TypeToken<List<LocationModel?>?>() {

        }.type

        return Gson().fromJson<List<LocationModel>>(data, listType)
    }
}
