// Stand-in for the maker's shared module (com.common.module.utils.setBaseWindowDimensions), which
// is not served: the module notes the window's size for its own use; nothing here reads it.
package com.common.module.utils

import android.content.Context

fun setBaseWindowDimensions(context: Context) {
}
