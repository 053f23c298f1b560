// Stand-in for the maker's shared module (com.common.module.utils.setBaseWindowDimensions), which
// is not served: it records the window size in pixels here and nowhere else.
package com.common.module.utils

import android.content.Context

var baseWindowWidth = 0
var baseWindowHeight = 0

fun setBaseWindowDimensions(context: Context) {
    val metrics = context.resources.displayMetrics
    baseWindowWidth = metrics.widthPixels
    baseWindowHeight = metrics.heightPixels
}
