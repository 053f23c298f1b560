package com.sm.maptimeline.notification.workmanager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.util.AppUtils
import com.common.module.storage.AppPref
import com.sm.maptimeline.R
import com.sm.maptimeline.application.BaseApplication

/**
 * Runs on the 12-hour schedule set up by NotificationWorkStart.
 */
class NotificationWorkManager(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {

        val channelId = context.packageName + "ANDROID"
        val intent = AppUtils.createSplashIntent(context)
        val title = context.resources.getString(R.string.app_name)
        val message = context.resources.getString(R.string.notification_description)
        val pref = AppPref.getInstance().sharedPreferences
        val removeAd = pref.getBoolean("REMOVE_ADS_KEY", false)
        // When ads are removed, the notification is skipped but the run still reports success, so
        // the periodic schedule carries on.
        if (!removeAd) {
            AppUtils.showNotification(
                context, channelId, (applicationContext as BaseApplication).generateId(), title, message, intent
            )
        }
        return Result.success()
    }


}
