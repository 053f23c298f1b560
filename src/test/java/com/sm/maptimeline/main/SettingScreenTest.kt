/*
 * Drives the settings screen under Robolectric and checks where each tap leads. The rate and
 * update actions open the store page for the app's own package, share starts a chooser around a
 * send intent, the remove-ads entries leave the ad preference unset, and back finishes the screen.
 * The private helpers tap a view or confirm the latest alert dialog, then drain the main looper so
 * posted work has run before the next assertion. Every step runs on one activity, so each read of
 * the next started intent must follow the order of the taps.
 */
package com.sm.maptimeline.main

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import com.common.module.storage.AppPref
import com.sm.maptimeline.R
import com.sm.maptimeline.activities.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The settings screen: each row and toolbar icon does the project's action for it. */
@RunWith(RobolectricTestRunner::class)
class SettingScreenTest {

    /**
     * Clicks the view, then idles the main looper so work posted by the click has run before the
     * test looks for dialogs or started intents.
     */
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick().also {
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * Pops the next started intent from the shadow's queue, so each call consumes one launch.
     */
    private fun Activity.next() = shadowOf(this).nextStartedActivity
    /**
     * Confirms the most recently shown AlertDialog and idles the looper, so it must follow a tap
     * that opened one.
     */
    private fun positive() = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
        .performClick().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun settingsRowsDoTheirActionsAndBackLeaves() {
        val a = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val store = "market://details?id=" + a.packageName
        // The consent, licenses and privacy rows start hidden on this screen.
        for (id in listOf(R.id.llConsent, R.id.llLicenses, R.id.llPrivacy))
            assertEquals(View.GONE, a.findViewById<View>(id).visibility)

        // Both the settings row and the toolbar icon go through a confirmation dialog before
        // launching the market URI built above.
        for (id in listOf(R.id.llRateApp, R.id.ivRateHome)) {
            a.tap(id)
            positive()
            assertEquals(store, a.next().data.toString())
        }

        a.tap(R.id.llShareApp)
        val chooser = a.next()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share intent in EXTRA_INTENT, and its text must begin with
        // the app name.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(a.getString(R.string.app_name)))

        a.tap(R.id.llCheckUpdate)
        // The update prompt is a custom dialog, and tapping its update view must both launch the
        // store page and dismiss the dialog.
        val update = ShadowDialog.getLatestDialog()
        update.findViewById<View>(R.id.tvUpdateNow).performClick()
        assertEquals(store, a.next().data.toString())
        assertFalse(update.isShowing)

        // Remove ads: the buy dialog; the billing stand-in answers unpaid, so nothing is removed.
        for (id in listOf(R.id.llInApp, R.id.ivInApp)) {
            a.tap(id)
            positive()
            assertFalse(AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false))
        }

        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
