/*
 * Robolectric tests that drive the reminder work, push messages and the Room upgrade through the
 * app's own entry points, then check what a user or the database would see. Notifications are read
 * back from the shadow NotificationManager through the posted getter. assertOpensSplash checks a
 * notification's text and that tapping it leads to SplashActivity. push feeds a RemoteMessage
 * built from string pairs to a newly created FCMIntentService. Each test builds its own setup: a
 * synchronous test WorkManager, a preference flag, or a version-1 database file written before the
 * database singleton is opened.
 */
package com.sm.maptimeline.tracking

import android.app.Notification
import android.app.NotificationManager
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import app.util.launchedFromNotifKey
import com.common.module.storage.AppPref
import com.google.firebase.messaging.RemoteMessage
import com.sm.maptimeline.R
import com.sm.maptimeline.activities.SplashActivity
import com.sm.maptimeline.datalayers.model.UserPhysicalActivityModel
import com.sm.maptimeline.datalayers.storage.MyTimelineDatabase
import com.sm.maptimeline.datalayers.storage.tables.UserActivityTable
import com.sm.maptimeline.notification.push.service.FCMIntentService
import com.sm.maptimeline.notification.workmanager.NotificationWorkManager
import com.sm.maptimeline.notification.workmanager.NotificationWorkStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Jobs 6, 7 and 14: reminders, push messages and the database upgrade. */
@RunWith(RobolectricTestRunner::class)
class RemindersPushDatabaseTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read lists the notifications posted up to that moment rather than a
     * snapshot taken when the test class was built.
     */
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun assertOpensSplash(n: Notification, title: String, text: String) {
        assertEquals(title, shadowOf(n).contentTitle)
        assertEquals(text, shadowOf(n).contentText)
        // savedIntent recovers the Intent the PendingIntent wraps, so the check is on where a tap
        // leads.
        val target = shadowOf(n.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, target.component!!.className)
    }

    /**
     * Bundle entries become the message's data. Keys with the "gcm.n." prefix are the ones
     * RemoteMessage reads as notification fields.
     */
    private fun push(vararg fields: Pair<String, String>) = Robolectric.buildService(FCMIntentService::class.java)
        .create().get().onMessageReceived(RemoteMessage(Bundle().apply { fields.forEach { putString(it.first, it.second) } }))

    @Test
    fun reminderStartSchedulesTwelveHourWorkThatPostsReminderOpeningSplash() {
        // With SynchronousExecutor, result.get() returns only after NotificationWorkStart has run
        // and registered its periodic work.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val wm = WorkManager.getInstance(app)
        val name = NotificationWorkManager::class.java.name
        wm.enqueue(OneTimeWorkRequest.from(NotificationWorkStart::class.java)).result.get()
        // single() fails if the start work registered no work or more than one under that unique
        // name.
        val periodic = wm.getWorkInfosForUniqueWork(name).get().single()
        assertEquals(TimeUnit.HOURS.toMillis(12), periodic.periodicityInfo!!.repeatIntervalMillis)
        // KEEP: starting again leaves the existing schedule in place.
        wm.enqueue(OneTimeWorkRequest.from(NotificationWorkStart::class.java)).result.get()
        // An unchanged id is the proof: work that replaced the schedule would carry a new id.
        assertEquals(periodic.id, wm.getWorkInfosForUniqueWork(name).get().single().id)

        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        // Marking constraints and the period delay as met makes the driver run one period now
        // instead of after twelve hours.
        driver.setAllConstraintsMet(periodic.id)
        driver.setPeriodDelayMet(periodic.id)
        // Periodic work returns to ENQUEUED after a run, so this shows the run ended without
        // cancelling the schedule.
        assertEquals(WorkInfo.State.ENQUEUED, wm.getWorkInfoById(periodic.id).get()!!.state)
        val reminder = posted.single()
        assertOpensSplash(reminder, app.getString(R.string.app_name), app.getString(R.string.notification_description))
        assertTrue(shadowOf(reminder.contentIntent).savedIntent.getBooleanExtra(launchedFromNotifKey, false))
    }

    @Test
    fun pushMessagePostsTitleAndBodyOnPushChannelUnlessIncomplete() {
        // Body without title, title without body, and a data-only message whose plain keys are not
        // notification fields; none of the three may post.
        push("gcm.n.e" to "1", "gcm.n.body" to "Body only")
        push("gcm.n.e" to "1", "gcm.n.title" to "Title only")
        push("title" to "Data", "body" to "only")
        assertEquals(0, posted.size)
        push("gcm.n.e" to "1", "gcm.n.title" to "News", "gcm.n.body" to "Your week in places")
        assertOpensSplash(posted.single(), "News", "Your week in places")
        // The expected channel id is the package name with "PUSH" appended.
        assertEquals(app.packageName + "PUSH", posted.single().channelId)
    }

    @Test
    fun removedAdsSilenceRemindersAndPushButTheWorkStillSucceeds() {
        // commit() writes synchronously, so the flag is stored before the worker runs.
        AppPref.getInstance().sharedPreferences.edit().putBoolean("REMOVE_ADS_KEY", true).commit()
        // The worker is built directly and run on this thread, outside any WorkManager schedule.
        val worker = TestWorkerBuilder.from(app, NotificationWorkManager::class.java, SynchronousExecutor()).build()
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        push("gcm.n.e" to "1", "gcm.n.title" to "News", "gcm.n.body" to "Your week in places")
        assertEquals(0, posted.size)
    }

    @Test
    fun versionOneDatabaseOpensAtVersionTwoWithRowsKeptAndNullListsEmpty() {
        // Clearing the static instance field lets getInstance open the file written below instead
        // of reusing an earlier database.
        MyTimelineDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The databases folder may not exist yet, and openOrCreateDatabase needs it to create the
        // file.
        val file = app.getDatabasePath("MyTimelineDatabase").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { v1 ->
            v1.execSQL("CREATE TABLE TimeLineTable (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, lstLocationModel TEXT, date TEXT NOT NULL)")
            v1.execSQL("INSERT INTO TimeLineTable (lstLocationModel, date) VALUES (?, ?)", arrayOf<Any?>(null, "01 Jan 2024"))
            // A user_version of 1 makes Room treat the file as older than its current schema and
            // upgrade it on open.
            v1.version = 1
        }
        val db = MyTimelineDatabase.getInstance(app)
        val dao = db.timelineDao()
        // The row written at version 1 survives the upgrade, and its null list reads back as
        // empty.
        assertEquals(emptyList<Any>(), dao.getTodayLocationModel("01 Jan 2024")!!.lstLocationModel)
        // The table exists only because the upgrade created it. The raw insert skips the DAO so
        // that a null list can be stored.
        db.openHelper.writableDatabase.execSQL(
            "INSERT INTO UserActivityTable (lstUserActivities, date) VALUES (?, ?)", arrayOf<Any?>(null, "02 Jan 2024"))
        assertEquals(emptyList<Any>(), dao.getPhysicalActivityForDate("02 Jan 2024")!!.lstUserActivities)
        // A DAO round trip shows the new table stores a real list, too; 7 is the activity value
        // passed in.
        dao.insertNewPhysicalActivityModel(UserActivityTable(0, listOf(UserPhysicalActivityModel(7, 1L, 2L)), "03 Jan 2024"))
        assertEquals(7, dao.getPhysicalActivityForDate("03 Jan 2024")!!.lstUserActivities!!.single().userActivity)
        assertEquals(2, db.openHelper.readableDatabase.version)
    }
}
