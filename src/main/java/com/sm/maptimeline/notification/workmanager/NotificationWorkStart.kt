/*
 * A one-shot worker that schedules NotificationWorkManager to repeat every 12 hours, but only
 * while a network connection is available. The unique work name is the worker's class name with
 * the KEEP policy, so running this starter again leaves an existing schedule and its period
 * untouched instead of replacing it.
 */
package com.sm.maptimeline.notification.workmanager

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

class NotificationWorkStart(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        // The tag equals the unique work name, so either can be used to look up or cancel this
        // schedule.
        val request =
            PeriodicWorkRequest.Builder(NotificationWorkManager::class.java, 12, TimeUnit.HOURS)
                .addTag(NotificationWorkManager::class.java.name).setConstraints(constraints).build()
        WorkManager.getInstance(applicationContext)
            .enqueueUniquePeriodicWork(
                NotificationWorkManager::class.java.name,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
        return Result.success()
    }

}
