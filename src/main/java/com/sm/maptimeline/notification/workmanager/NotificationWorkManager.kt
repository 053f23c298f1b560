/*
 * Shows one fixed notification, with the app name as title and notification_description as body,
 * that opens the splash screen on channel packageName + "ANDROID". It returns success even when
 * REMOVE_ADS_KEY suppresses the notification, so WorkManager never retries a skipped run.
 */
package com.sm.maptimeline.notification.workmanager

import app.util.createSplashIntent
import app.util.showNotification
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.common.module.storage.AppPref
import com.sm.maptimeline.R
import com.sm.maptimeline.application.BaseApplication

class NotificationWorkManager(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {

        val channelId = context.packageName + "ANDROID"
        val intent = context.createSplashIntent()
        val title = context.resources.getString(R.string.app_name)
        val message = context.resources.getString(R.string.notification_description)
        val pref = AppPref.getInstance().sharedPreferences
        val removeAd = pref.getBoolean("REMOVE_ADS_KEY", false)
        if (!removeAd) {
            // The cast requires the application class to be BaseApplication, otherwise a
            // ClassCastException fails the work.
            context.showNotification(channelId, (applicationContext as BaseApplication).generateId(), title, message, intent
            )
        }
        return Result.success()
    }


}
