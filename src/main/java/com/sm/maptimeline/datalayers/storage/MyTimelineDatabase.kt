/*
 * Room database holding the timeline and user-activity tables, with Gson-based converters that
 * store their list columns as JSON text. Callers reach it through getInstance, which builds it
 * lazily and hands out one shared object whose timelineDao supplies every query. Schema version 2
 * adds the activity table, and MIGRATION_1_2 creates that table on devices still at version 1.
 */
package com.sm.maptimeline.datalayers.storage

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration

import androidx.sqlite.db.SupportSQLiteDatabase

import com.sm.maptimeline.datalayers.storage.tables.LocationModelTypeConverter
import com.sm.maptimeline.datalayers.storage.tables.TimeLineTable
import com.sm.maptimeline.datalayers.storage.tables.UserActivityTable
import com.sm.maptimeline.datalayers.storage.tables.UserPhysicalActivityModelTypeConverter

@Database(
    entities = [TimeLineTable::class, UserActivityTable::class],
    version = 2, exportSchema = false
)
@TypeConverters(
    LocationModelTypeConverter::class,
    UserPhysicalActivityModelTypeConverter::class
)

abstract class MyTimelineDatabase : RoomDatabase() {
    abstract fun timelineDao(): MyTimeLineDao

    companion object {
        private var instance: MyTimelineDatabase? = null

        fun getInstance(context: Context): MyTimelineDatabase {
            // Built once and cached, using applicationContext so no Activity is held. The explicit
            // 1→2 migration keeps data, and destructive fallback applies only when no migration
            // path exists. Some screens and the date-change receiver query on the main thread.
            if (instance == null) {
                instance = Room
                    .databaseBuilder(
                        context.applicationContext,
                        MyTimelineDatabase::class.java,
                        "MyTimelineDatabase"
                    )
                    .fallbackToDestructiveMigration()
                    .addMigrations(MIGRATION_1_2)
                    .allowMainThreadQueries()
                    .build()
            }
            return instance as MyTimelineDatabase
        }

        /**
         * Creates the table by hand with columns matching UserActivityTable: an autoincrement
         * integer key and nullable TEXT columns for the JSON activity list and the date. Room
         * checks the migrated schema against the entity when the database opens, so a column name
         * or type that differs here makes that open fail.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "create table UserActivityTable (id INTEGER NOT NULL primary key autoincrement, lstUserActivities TEXT, date TEXT)"
                )
            }
        }
    }
}
