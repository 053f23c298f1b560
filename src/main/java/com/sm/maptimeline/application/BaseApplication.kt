/*
 * Sets up the process: onCreate publishes a global instance, initializes preferences and screen
 * sizes, and subscribes to process lifecycle events so that ON_STOP flags activities as
 * backgrounded unless a notification launch is set; it also issues integer ids from the clock.
 */
package com.sm.maptimeline.application

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import app.util.launchedFromNotifFlag
import app.util.storeScreenSize

import com.common.module.storage.AppPref
import com.common.module.utils.setBaseWindowDimensions
import com.sm.maptimeline.activities.BaseActivity

import appbase.AppInitHelper
import appbase.ApplicationBase

import java.util.Date
import java.util.Random

internal class BaseApplication : ApplicationBase(), LifecycleEventObserver {


    companion object {
        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: BaseApplication
    }


    override fun onCreate() {
        super.onCreate()
        instance = this
        AppInitHelper.initialize(this)
        AppPref.initialize(this);
        storeScreenSize()
        setBaseWindowDimensions(this)
        // Process-wide owner, so ON_STOP arrives once the whole app leaves the foreground rather
        // than per activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> {
                // Mark the app as backgrounded unless it was opened from a notification
                if (!launchedFromNotifFlag)
                    BaseActivity.backgroundState.set(true)
            }
            else -> {
            }
        }
    }

    fun generateId(): Int {
        var id = 0
        try {
            val d = Date()
            val time = d.time
            // Whole seconds since the epoch, e.g. 5,000,999 ms gives 5000; two calls within the
            // same second return the same id.
            id = (time / 1000 % Int.MAX_VALUE).toInt()
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Fallback range is 10 to 9008.
            id = Random().nextInt(8999) + 10
        }


        return id
    }

}
