// Stand-in for the maker's shared module (com.common.module.storage.AppPref), which is not served:
// one SharedPreferences file for the whole app, reached as AppPref.instance or AppPref.getInstance().
package com.common.module.storage

import android.content.Context
import android.content.SharedPreferences

class AppPref private constructor(context: Context) {

    val sharedPreferences: SharedPreferences =
        (context.applicationContext ?: context).getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)

    companion object {
        private const val PREF_FILE = "app_pref"
        private var current: AppPref? = null

        /** Called from Application.onCreate; a later call (a new Application) replaces the instance. */
        @JvmStatic
        fun initialize(context: Context) {
            current = AppPref(context)
        }

        /** Kotlin callers read it as a property; the JVM name avoids clashing with getInstance(). */
        @get:JvmName("instanceValue")
        val instance: AppPref
            get() = getInstance()

        @JvmStatic
        fun getInstance(): AppPref =
            current ?: throw IllegalStateException("AppPref.initialize(context) has not been called")
    }
}
