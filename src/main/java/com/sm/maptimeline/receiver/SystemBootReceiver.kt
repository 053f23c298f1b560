/*
 * Starts MyLocationTrackerService on any broadcast it gets, because the intent action is never
 * checked. Below Android O it uses a plain startService. From O on it needs a foreground-service
 * start, and if that throws, one retry through startTrackerService is posted to the main looper
 * after 500 ms. Every exception, including one from the retry, is swallowed, so a failed start
 * leaves no trace.
 */
package com.sm.maptimeline.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.sm.maptimeline.services.MyLocationTrackerService

class SystemBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            if (context == null) return
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(Intent(context, MyLocationTrackerService::class.java))
            } else {
                try {
                    ContextCompat.startForegroundService(
                        context, Intent(context, MyLocationTrackerService::class.java)
                    )
                } catch (e: Exception) {
                    // Retry shortly on the main thread if the direct start was rejected
                    Handler(Looper.getMainLooper()).postDelayed({
                        // A second attempt after 500 ms, posted to the main thread. A refusal here
                        // is swallowed too.
                        try {
                            startTrackerService(context, context)
                        } catch (ex: Exception) {
                        }
                    }, 500)
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Calls startForegroundService directly, which exists only from API 26. It is reached only
     * from the O-and-above branch.
     */
    private fun startTrackerService(
        context: Context,
        appContext: Context
    ) {
        context.startForegroundService(Intent(appContext, MyLocationTrackerService::class.java))
    }
}
