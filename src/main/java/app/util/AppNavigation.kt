package app.util

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Window and navigation helpers of the screens that draw behind the status bar.
 */
object AppNavigation {

    /** Sizes the view above the toolbar to the status bar, so the toolbar sits just below it. */
    fun attachToolbar(activity: Activity, statusBar: View) {
        ViewCompat.setOnApplyWindowInsetsListener(statusBar) { view, insets ->
            view.layoutParams.height = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            view.requestLayout()
            insets
        }
        ViewCompat.requestApplyInsets(statusBar)
    }

    /** Lets the content draw behind the system bars. */
    fun applyEdgeToEdge(activity: Activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    }

    /** Closes the screen with a fade. */
    fun finishWithAnimation(activity: Activity) {
        activity.finish()
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
