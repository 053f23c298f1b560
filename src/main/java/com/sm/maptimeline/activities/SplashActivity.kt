/*
 * Shows the app name and installed version. It stores two facts: in a preference, whether the app
 * came from the store; in a shared flag, whether this launch came from a notification. After one
 * second it opens MainActivity and finishes itself, so back does not return to the splash.
 */
package com.sm.maptimeline.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.binding.SplashBinding
import app.util.launchedFromNotifFlag
import app.util.launchedFromNotifKey
import app.util.wasInstalledFromStore
import com.common.module.storage.AppPref
import com.sm.maptimeline.R

/**
 * The launcher screen: shows the app's name and version, then opens MainActivity.
 */
class SplashActivity : BaseActivity() {

    private lateinit var binding: SplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing extra counts as false, so a plain launcher start clears any earlier flag.
        launchedFromNotifFlag = intent.getBooleanExtra(launchedFromNotifKey, false)
        AppPref.getInstance().sharedPreferences.edit()
            .putBoolean("IS_FROM_PLAY_STORE", wasInstalledFromStore()).apply()
        binding.tvSplashName.text = getString(R.string.app_name)
        binding.tvAppVersion.text = packageManager.getPackageInfo(packageName, 0).versionName
        Handler(Looper.getMainLooper()).postDelayed({
            launchActivity(Intent(this, MainActivity::class.java))
            // Finishing right after the start keeps the splash out of the back stack.
            finish()
        }, 1000)
    }
}
