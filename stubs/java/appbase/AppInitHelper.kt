// Stand-in for the maker's shared module (appbase.AppInitHelper), which is not served. The module's
// start-up work (ads, remote settings) has nothing to do here, so it only remembers the app.
package appbase

import android.app.Application

object AppInitHelper {
    var application: Application? = null
        private set

    @JvmStatic
    fun initialize(app: Application) {
        application = app
    }
}
