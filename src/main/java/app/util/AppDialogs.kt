/*
 * Builds and shows the app's popup dialogs and runs the system location-settings check. Each
 * dialog inflates a layout, gives its window a transparent background and a width of screenWidth
 * minus a tenth, wires its buttons to local helpers that close it, then shows it. The location
 * check is asynchronous: requestLocationSettings starts it, and handleLocationResult, called from
 * the completion listener, may launch the system resolution screen, whose outcome returns to the
 * activity under the given request code.
 */
package app.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.IntentSender
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CalendarView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.interfaces.CalendarPopupListener
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.Task
import com.sm.maptimeline.R
import java.util.Calendar

/**
 * activity must be non-null, because the !! throws NullPointerException otherwise; the request
 * asks for high accuracy with updates every 10 s and at most every 5 s.
 */
fun requestLocationSettings(activity: Activity?, requestCode: Int) {
    val googleApiClient = GoogleApiClient.Builder(activity!!).addApi(LocationServices.API).build()
    googleApiClient.connect()
    val locationRequest = LocationRequest.create()
    locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    locationRequest.interval = 10000
    locationRequest.fastestInterval = 5000L
    val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
    builder.setAlwaysShow(true)
    val result: Task<LocationSettingsResponse> = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build())
    result.addOnCompleteListener { task ->
        // The client is released once the check has answered.
        googleApiClient.disconnect()
        handleLocationResult(activity, requestCode, task)
    }
}

/**
 * On success getResult returns normally and nothing more happens. On ApiException only
 * RESOLUTION_REQUIRED acts: the exception's resolution is started so the user can change settings,
 * and the answer reaches the activity's onActivityResult with requestCode. Other status codes, and
 * failures to start the resolution, end here silently.
 */
private fun handleLocationResult(activity: Activity, requestCode: Int, task: Task<*>) {
    try {
        task.getResult(ApiException::class.java)
    } catch (ex: ApiException) {
        when (ex.statusCode) {
            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                val resolvableApiException = ex as ResolvableApiException
                resolvableApiException.startResolutionForResult(activity, requestCode)
            } catch (ignored: IntentSender.SendIntentException) {
            } catch (ignored: ClassCastException) {
            }
        }
    }
}

/**
 * title is handed back with the chosen date. When selectedDate parses, it preselects that day.
 */
fun Context.showDatePickerDialog(interfaceCalendarPopup: CalendarPopupListener, title: String, selectedDate: String?) {
    // Builds the chosen day at 01:00:00.000 in the default time zone. CalendarView's month is
    // zero-based like Calendar.MONTH, so it is stored unchanged: picking 5 March gives month 2 and
    // the date 5 March 01:00. The dialog closes after the first pick.
    fun onDateSelected(dialog: Dialog, view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
        calendar[Calendar.HOUR_OF_DAY] = 1
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        interfaceCalendarPopup.onCalendarDateSelected(calendar.time, title)
        dialog.dismiss()
    }

    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_select_date)
    var layoutParams = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        layoutParams.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Overrides the MATCH_PARENT width just set: with screenWidth 1080, integer division gives
        // 1080 - 108 = 972 pixels, about 90% of the screen.
        layoutParams.width = screenWidth - screenWidth / 10
        window.attributes = layoutParams
    }
    dialog.setCanceledOnTouchOutside(true)
    val tvTitle = dialog.findViewById<AppCompatTextView>(R.id.tvPopUpTitle)
    val calendarView = dialog.findViewById<CalendarView>(R.id.cvDateSelect)
    tvTitle.text = title
    // Days after today cannot be picked.
    calendarView.maxDate = System.currentTimeMillis()
    // When parseDate returns null, or anything here throws, the calendar keeps its default day.
    try {
        if (selectedDate != null) {
            parseDate(selectedDate)?.let { calendarView.date = it.time }
        }
    } catch (e: Exception) {
    }
    dialog.show()
    // Attached after show, this listener fires when the picked day changes.
    calendarView.setOnDateChangeListener { view, year, month, dayOfMonth ->
        onDateSelected(
            dialog,
            view,
            year,
            month,
            dayOfMonth
        )
    }
}


fun showAdFreePendingDialog(context: Context) {

    fun dismissDialog(dialog: Dialog, it: View) {
        dialog.dismiss()
    }

    val dialog = Dialog(context)
    dialog.setContentView(R.layout.dialog_buy_adfree_pending)
    var layoutParams = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        layoutParams.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = screenWidth - screenWidth / 10
        window.attributes = layoutParams
    }
    // Back and outside touch cannot close this dialog; tvBuy only dismisses it.
    dialog.setCancelable(false)
    val buyAdfreeButton = dialog.findViewById<AppCompatTextView>(R.id.tvBuy)
    buyAdfreeButton.setOnClickListener {
        dismissDialog(dialog, it)
    }
    dialog.show()

}

fun Context.showUpdateCheckDialog() {

    // Opens the store through openPlayStore before closing. Both buttons use cancel rather than
    // dismiss, which would also run a cancel listener, though none is set.
    fun onUpdateNowClicked(context: Context, dialog: Dialog, it: View) {
        context.openPlayStore()
        dialog.cancel()
    }

    fun onUpdateCloseClicked(dialog: Dialog, it: View) {
        dialog.cancel()
    }

    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_app_update_check)
    var layoutParams = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        layoutParams.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = screenWidth - screenWidth / 10
        window.attributes = layoutParams
    }
    val updateNowButton = dialog.findViewById<TextView>(R.id.tvUpdateNow)
    val closeButton = dialog.findViewById<AppCompatImageView>(R.id.ivClose)
    updateNowButton.setOnClickListener { onUpdateNowClicked(this, dialog, it) }
    closeButton.setOnClickListener { onUpdateCloseClicked(dialog, it) }
    // Touching outside is ignored, but back can still cancel the dialog, since setCancelable is
    // not called.
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

fun Context.showInternetDialog() {

    fun onInternetCloseClicked(dialog: Dialog, it: View) {
        dialog.dismiss()
    }

    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_internet_connection)
    var layoutParams = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        layoutParams.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = screenWidth - screenWidth / 10
        window.attributes = layoutParams
    }

    // ivClose is the only wired control, and it dismisses the dialog.
    val closeButton = dialog.findViewById<AppCompatImageView>(R.id.ivClose)

    closeButton.setOnClickListener { onInternetCloseClicked(dialog, it) }
    dialog.show()
}
