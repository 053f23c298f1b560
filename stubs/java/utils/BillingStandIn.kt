// Stand-in for the Play billing flow behind "remove ads", which is not served: a purchase answers
// unpaid, unless a test has set answerPaid, in which case it records the purchase as Play would.
package utils

import android.content.Context
import com.common.module.storage.AppPref

object BillingStandIn {

    /** Only a test sets this; nothing in the app does. */
    @JvmStatic
    var answerPaid = false

    /** True (and REMOVE_ADS_KEY set true) when paid; false, with the preference untouched, when not. */
    @JvmStatic
    fun purchaseRemoveAds(context: Context): Boolean {
        if (!answerPaid) return false
        AppPref.instance.sharedPreferences.edit().putBoolean("REMOVE_ADS_KEY", true).apply()
        return true
    }
}
