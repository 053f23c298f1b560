// Stand-in for the Play billing flow behind "remove ads", which is not served: a purchase always
// answers unpaid.
package utils

import android.content.Context

object BillingStandIn {

    /** Unpaid: false, and REMOVE_ADS_KEY is left untouched. */
    @JvmStatic
    fun purchaseRemoveAds(context: Context): Boolean = false
}
