// Stand-in for the maker's shared module (com.module.utils.showDialogBuyAdFree and
// showRateAppDialog), which is not served: plain dialogs whose positive button runs the action.
package com.module.utils

import android.app.Activity
import android.app.AlertDialog

fun showDialogBuyAdFree(activity: Activity, onBuy: () -> Unit) {
    showActionDialog(activity, "Remove ads", "Buy the ad-free version of the app?", "Buy", onBuy)
}

fun showRateAppDialog(activity: Activity, onRate: () -> Unit) {
    showActionDialog(activity, "Rate the app", "Do you like the app? Rate it on the store.", "Rate", onRate)
}

private fun showActionDialog(
    activity: Activity, title: String, message: String, positive: String, action: () -> Unit
) {
    if (activity.isFinishing) return
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positive) { dialog, _ ->
            dialog.dismiss()
            action()
        }
        .setNegativeButton("Not now", null)
        .show()
}
