package com.sm.maptimeline.activities

import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.AdHost
import com.sm.maptimeline.datalayers.serverad.OnAdLoaded
import utils.AdUtils
import utils.BillingStandIn
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Parent of every screen: starting screens, the ad and purchase flows, and short messages.
 */
abstract class BaseActivity : AppCompatActivity() {

    companion object {
        /** Set by BaseApplication when the whole app goes to the background. */
        val backgroundState = AtomicBoolean(false)

        /** True while the user is on a screen outside the app, such as the system settings. */
        var isOutsideApp = false
            private set

        fun setOutsideApp(outsideApp: Boolean) {
            isOutsideApp = outsideApp
        }
    }

    /** The screen to call back when an ad or purchase flow has finished. */
    open fun getAdCallback(): AdHost? = null

    /** An optional resource of the screen's own; null when it has none. */
    open fun getAdHeight(): Int? = null

    override fun onStart() {
        super.onStart()
        // Back from the background, unless the user had only left for a screen outside the app:
        // the ad flow reports to the screen again. Checked here, before that screen's result
        // (delivered before onResume) clears isOutsideApp.
        if (backgroundState.getAndSet(false) && !isOutsideApp) getAdCallback()?.onComplete()
    }

    fun launchActivity(intent: Intent) {
        startActivity(intent)
    }

    fun loadAd(listener: OnAdLoaded) {
        listener.adLoad(AdUtils.loadAd(this))
    }

    fun purchaseRemoveAds() {
        BillingStandIn.purchaseRemoveAds(this)
        getAdCallback()?.onComplete()
    }

    fun showMessage(message: String, long: Boolean) {
        Toast.makeText(this, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
}
