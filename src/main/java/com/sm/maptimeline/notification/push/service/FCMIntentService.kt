/*
 * Turns each incoming Firebase Cloud Messaging message into a local notification that opens
 * SplashActivity. onMessageReceived first stores a channel id and a fresh notification id in
 * fields, then calls sendOtherNotification, which reads them, so that order is required. A
 * notification is shown only when the message carries a notification payload with both title and
 * body, and REMOVE_ADS_KEY is false.
 */
package com.sm.maptimeline.notification.push.service

import app.util.showNotification
import android.content.Intent
import com.common.module.storage.AppPref
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.sm.maptimeline.activities.SplashActivity
import java.util.Date
import java.util.Random

class FCMIntentService : FirebaseMessagingService() {

    private var NOTIFICATION_ID = 0
    private var channelId: String? = null

    private fun sendOtherNotification(remoteMessage: RemoteMessage) {
        if (remoteMessage.notification == null) return

        val title = remoteMessage.notification?.title
        val body = remoteMessage.notification?.body

        val intent = Intent(applicationContext, SplashActivity::class.java)
        val pref = AppPref.getInstance().sharedPreferences
        val removeAd = pref.getBoolean("REMOVE_ADS_KEY", false)
        val pushChannelId = channelId
        if (!removeAd && pushChannelId != null && title != null && body != null) {
            showNotification(pushChannelId, NOTIFICATION_ID, title, body, intent
            )
        }
    }


    override fun onMessageReceived(message: RemoteMessage) {
        channelId = packageName + "PUSH"
        // The id is the current epoch time in seconds modulo Int.MAX_VALUE, so it changes every
        // second. The random fallback gives 10 to 9008.
        NOTIFICATION_ID = try {
            ((Date().time / 1000L) % Int.MAX_VALUE).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            Random().nextInt(8999) + 10
        }
        sendOtherNotification(message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
