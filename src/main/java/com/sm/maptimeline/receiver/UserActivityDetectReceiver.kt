/*
 * Converts activity-recognition transition results into broadcasts for the rest of the app.
 * Leaving STILL sends "STILL_EXIT" with no extras. Entering any activity sends "VALUE_RECEIVED"
 * with the DetectedActivity type as the int extra "VALUE". Intents without a transition result, or
 * a null intent or context, produce nothing. The DebugLogger call has no effect.
 */
package com.sm.maptimeline.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.logging.DebugLogger
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity

class UserActivityDetectReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        DebugLogger.log("TAG", "onReceive mY")

        intent?.let {
            // extractResult is called only after this check, and its result is still null-checked
            // below.
            if (ActivityTransitionResult.hasResult(it)) {
                val result =
                    ActivityTransitionResult.extractResult(it)
                // Each event sends at most one broadcast. Exits from types other than STILL send
                // nothing.
                result?.let { r ->
                    r.transitionEvents?.forEach { event ->
                        if (event.transitionType == ActivityTransition.ACTIVITY_TRANSITION_EXIT && event.activityType == DetectedActivity.STILL) {
                            val stillIntent = Intent("STILL_EXIT")
                            context?.sendBroadcast(stillIntent)
                        } else if (event.transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                            val enterIntent = Intent("VALUE_RECEIVED").apply {
                                putExtra("VALUE", event.activityType)
                            }
                            context?.sendBroadcast(enterIntent)
                        }
                    }
                }
            }
        }
    }
}
