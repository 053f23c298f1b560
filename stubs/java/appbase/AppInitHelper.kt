// Stand-in for the maker's shared module (appbase.AppInitHelper), which is not served. The module's
// start-up work (ads, remote settings) has nothing to do here, so it does nothing.
package appbase

import android.app.Application

object AppInitHelper {
    @JvmStatic
    fun initialize(app: Application) {
    }
}
