/*
 * Callback that reports, as one boolean, whether an ad has loaded.
 */
package com.sm.maptimeline.datalayers.serverad

interface OnAdLoaded {
    fun adLoad(isLoaded: Boolean)
}
