// Stand-in for the ad helper of the maker's shared module (named utils.AdUtils, utils.BannerAds and
// utils.ActivityUtils by different screens), which is not served. No ad is ever served: banner
// containers are left empty and hidden, and interstitials show nothing.
package utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/** The other two names the screens use for this one helper. */
typealias BannerAds = AdUtils
typealias ActivityUtils = AdUtils

object AdUtils {

    /** No banner is served, so screens hide their banner space. */
    @JvmStatic
    fun shouldShowBanner(): Boolean = false

    /** Leaves the container empty and hidden. */
    @JvmStatic
    fun showBanner(activity: Activity, container: ViewGroup) {
        container.removeAllViews()
        container.visibility = View.GONE
    }

    @JvmStatic
    fun loadBanner(activity: Activity, container: ViewGroup) = showBanner(activity, container)

    /** Nothing to set up when no ad is served. */
    @JvmStatic
    fun initAds(activity: Activity) {
    }

    /** Answers whether an ad loaded: never, as none is served. */
    @JvmStatic
    fun loadAd(activity: Activity): Boolean = false

    /** No interstitial is served, so nothing is shown. */
    @JvmStatic
    fun showInterstitial(activity: Activity) {
    }
}
