/*
 * Builds the settings screen from its binding, hides the toolbar's end icon and the rows it does
 * not use, and wires the remaining rows to dialogs or a share action. Rate and remove-ads each
 * have two entry points, a row and a toolbar icon, that call the same private method. The screen
 * registers itself as BaseActivity's ad callback, so finished purchases and returns from the
 * background report here.
 */
package com.sm.maptimeline.activities

import android.os.Bundle
import android.view.View
import app.binding.SettingsBinding
import app.callbacks.AdHost
import app.util.openPlayStore
import app.util.shareText
import app.util.showUpdateCheckDialog
import com.module.utils.showDialogBuyAdFree
import com.module.utils.showRateAppDialog
import com.sm.maptimeline.R

/**
 * Settings: rate, share, check for update and remove ads. Consent, licences and privacy have no
 * content in the project, so their rows stay hidden.
 */
class SettingActivity : BaseActivity(), AdHost {

    private lateinit var binding: SettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tbMain.tvToolbarTitle.text = getString(R.string.settings)
        binding.tbMain.ivEnd.visibility = View.GONE
        binding.llConsent.visibility = View.GONE
        binding.llLicenses.visibility = View.GONE
        binding.llPrivacy.visibility = View.GONE
        binding.llRateApp.setOnClickListener { rateApp() }
        binding.tbMain.ivRateHome.setOnClickListener { rateApp() }
        binding.llShareApp.setOnClickListener { shareText(getString(R.string.app_name)) }
        binding.llCheckUpdate.setOnClickListener { showUpdateCheckDialog() }
        binding.llInApp.setOnClickListener { buyAdFree() }
        binding.tbMain.ivInApp.setOnClickListener { buyAdFree() }
    }

    override fun getAdCallback(): AdHost = this

    /**
     * Left empty, so a report from BaseActivity changes nothing on this screen.
     */
    override fun onComplete() {
    }

    private fun rateApp() {
        showRateAppDialog(this, { openPlayStore() })
    }

    private fun buyAdFree() {
        // Only the dialog's buy action starts purchaseRemoveAds, which then calls onComplete
        // above.
        showDialogBuyAdFree(this) { purchaseRemoveAds() }
    }
}
