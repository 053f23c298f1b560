/*
 * Gson JSON conversion that lets Room store a physical-activity list in one TEXT column, in the
 * same way as the location converter; a null column reads back as an empty list.
 */
package com.sm.maptimeline.datalayers.storage.tables

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sm.maptimeline.datalayers.model.UserPhysicalActivityModel

class UserPhysicalActivityModelTypeConverter {

    @TypeConverter
    fun activityListToString(activities: List<UserPhysicalActivityModel>?): String {
        return Gson().toJson(activities)
    }

    @TypeConverter
    fun stringToActivityList(data: String?): List<UserPhysicalActivityModel> {
        if (data == null) {
            return emptyList()
        }
        // The TypeToken subclass keeps the element type, so Gson yields UserPhysicalActivityModel
        // objects.
        val listType = object : TypeToken<List<UserPhysicalActivityModel?>?>() {

        }.type

        return Gson().fromJson<List<UserPhysicalActivityModel>>(data, listType)
    }
}
