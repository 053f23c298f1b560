package com.sm.maptimeline.datalayers.storage.tables

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.sm.maptimeline.datalayers.model.LocationModel

/**
 * date is non-null, so its column is NOT NULL, and the list is stored as JSON text.
 */
@Entity
data class TimeLineTable(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var lstLocationModel: List<LocationModel>? = null,
    var date: String
)
