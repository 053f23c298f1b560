/*
 * Checks runtime permissions and shows a custom explanation dialog before the system request. The
 * dialog is held in the file-level permissionDialog: showPermissionDialog sets it, and the Allow
 * and Skip handlers, the delayed dismiss and dismissPermissionDialog later read it, so only the
 * most recently shown dialog is tracked. System request results go to the activity's
 * onRequestPermissionsResult under the given request code.
 */
package app.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.logging.DebugLogger
import com.sm.maptimeline.R

private var permissionDialog: Dialog? = null

/**
 * Returns the first permission not granted, in array order, or an empty string when all are
 * granted or the array is empty.
 */
private fun findFirstDeniedPermission(context: Context, permissions: Array<String>): String {
    for (permission in permissions) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return permission
        }
    }
    return ""
}

/**
 * Only the first denied permission is asked about. For example, with FINE granted and COARSE
 * denied, the answer is the system's rationale flag for COARSE; with none denied it is false.
 */
fun shouldShowPermissionRationale(
    activity: Activity,
    permissions: Array<String>
): Boolean {
    val deniedPermission = findFirstDeniedPermission(activity, permissions)
    return !TextUtils.isEmpty(deniedPermission) && activity.shouldShowRequestPermissionRationale(deniedPermission)
}

/**
 * An empty array counts as all granted and returns true.
 */
fun hasPermissions(context: Context, permissions: Array<String>): Boolean {
    for (permission in permissions) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}

/**
 * Skips the dismiss when nothing is tracked or the dialog is already hidden, then clears the
 * reference.
 */
fun dismissPermissionDialog() {
    try {
        if (permissionDialog != null) {
            if (permissionDialog!!.isShowing) {
                permissionDialog!!.dismiss()
            }
        }
        DebugLogger.log("hideDialogWhenDeniedPermission", "dismiss")
        permissionDialog = null
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
    ActivityCompat.requestPermissions(activity, permissions, requestCode)
}

fun showPermissionDialog(
    activity: Activity,
    requestMessage: String,
    purposeMessage: String,
    allowListener: View.OnClickListener,
    skipListener: View.OnClickListener
) {
    // Replaces any earlier reference without dismissing that dialog.
    permissionDialog = Dialog(activity)
    permissionDialog!!.setContentView(R.layout.dialog_external_permisions)
    var layoutParams = WindowManager.LayoutParams()
    val window = permissionDialog!!.window
    if (window != null) {
        layoutParams.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = screenWidth - screenWidth / 10
        window.attributes = layoutParams
    }
    val cardView = permissionDialog!!.findViewById<CardView>(R.id.cvMain)
    val letPermission = permissionDialog!!.findViewById<AppCompatTextView>(R.id.tvAllow)
    val skip = permissionDialog!!.findViewById<AppCompatTextView>(R.id.tvSkip)
    val message = permissionDialog!!.findViewById<AppCompatTextView>(R.id.tvPermissionMessage)
    val message2 = permissionDialog!!.findViewById<AppCompatTextView>(R.id.tvPermissionMessage2)

    message.text = requestMessage
    message2.text = purposeMessage

    cardView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom_coustom))
    // Back and outside touch cannot close the dialog; only Allow or Skip do.
    permissionDialog!!.setCancelable(false)

    letPermission.setOnClickListener { onAllowClicked(allowListener, it) }
    skip.setOnClickListener { onSkipClicked(activity, cardView, skipListener, it) }

    permissionDialog!!.show()
}

/**
 * Dismisses before notifying, so a listener that shows a new permission dialog keeps that new
 * dialog open.
 */
private fun onAllowClicked(allowListener: View.OnClickListener, it: View) {
    permissionDialog!!.dismiss()
    allowListener.onClick(it)
}

private fun onSkipClicked(
    activity: Activity, cardView: CardView, skipListener: View.OnClickListener, it: View
) {
    // skipListener runs at once, while the dialog closes 206 ms later.
    cardView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out_transit))
    // Let the fade-out animation run before the dialog goes away
    Handler().postDelayed({ dismissAfterDelay() }, 206)
    skipListener.onClick(it)
}

/**
 * Reads permissionDialog when it runs, so it closes whichever dialog is tracked at that moment,
 * including one shown by skipListener.
 */
private fun dismissAfterDelay() {
    permissionDialog!!.dismiss()
}
