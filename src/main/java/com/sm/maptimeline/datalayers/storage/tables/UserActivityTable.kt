package com.sm.maptimeline.datalayers.storage.tables

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.sm.maptimeline.datalayers.model.UserPhysicalActivityModel

/**
 * Both fields are nullable, matching the TEXT columns that MIGRATION_1_2 creates.
 */
@Entity
data class UserActivityTable(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var lstUserActivities: List<UserPhysicalActivityModel>? = null,
    var date: String? = null
)
