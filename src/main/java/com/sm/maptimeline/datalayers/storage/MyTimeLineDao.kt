package com.sm.maptimeline.datalayers.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.sm.maptimeline.datalayers.model.LocationModel
import com.sm.maptimeline.datalayers.storage.tables.TimeLineTable
import com.sm.maptimeline.datalayers.storage.tables.UserActivityTable

@Dao
interface MyTimeLineDao {

    @Query("SELECT * FROM TimeLineTable WHERE date == :date LIMIT 1")
    fun getTodayLocationModel(date: String): TimeLineTable?

    @Query("SELECT date FROM TimeLineTable ORDER BY date ASC LIMIT 1")
    fun getMinDate(): String?

    @Query("SELECT date FROM TimeLineTable ORDER BY date DESC LIMIT 1")
    fun getMaxDate(): String?

    @Query("SELECT * FROM TimeLineTable ORDER BY id DESC LIMIT 1")
    fun getLastDayEntry(): TimeLineTable?

    @Query("SELECT * FROM UserActivityTable ORDER BY id DESC LIMIT 1")
    fun getLastDayPhysicalEntry(): UserActivityTable?

    @Insert
    fun insertNewTimelineModel(timeLine: TimeLineTable): Long

    @Insert
    fun insertNewPhysicalActivityModel(userActivity: UserActivityTable): Long

    @Update
    fun updateTimelineTable(timeLine: TimeLineTable)

    @Query("select * from timelinetable where id = :id")
    fun getTimeLineTableById(id: Int): TimeLineTable?

    @Query("SELECT date FROM TimeLineTable")
    fun getAllTimeLineDateEntries(): List<String>?

    @Query("SELECT * FROM UserActivityTable WHERE date == :date LIMIT 1")
    fun getTodayPhysicalActivity(date: String): UserActivityTable?

    @Query("SELECT * FROM UserActivityTable WHERE date == :date LIMIT 1")
    fun getPhysicalActivityForDate(date: String): UserActivityTable?

    @Query("SELECT * FROM TimeLineTable ")
    fun getAllLocationsModels(): List<TimeLineTable>?

    @Query("SELECT * FROM TimeLineTable where date LIKE :date")
    fun getAllLocationsModelsForDate(date: String): List<TimeLineTable>?

    @Update
    fun updateUserPhysicalActivity(userActivity: UserActivityTable)

    /**
     * Rewrites only the location list of one row, turned into JSON by LocationModelTypeConverter;
     * an unknown id updates nothing.
     */
    @Query("UPDATE TimeLineTable SET lstLocationModel = :locations WHERE id = :id")
    fun updateLocationModelLocations(id: Int, locations: List<LocationModel>)
}
