/*
 * Builds a time-range dialog in code from two time pickers. Each picker is preset with the hour
 * and minute of one given time. OK turns both pickers back into timestamps and Cancel closes
 * without calling back. Both results take their date from startTime, so only the clock time is
 * chosen.
 */
package utils

import android.app.Activity
import android.app.AlertDialog
import android.widget.LinearLayout
import android.widget.TimePicker
import com.sm.maptimeline.R
import com.sm.maptimeline.datalayers.model.LocationModel
import java.util.Calendar

/**
 * The time-range dialog of PickLocationActivity.
 */
object TimelineUtils {

    /**
     * Asks for the start and end of a stay on the day of startTime, each preset from the given
     * times, and calls back with both in milliseconds on that day.
     */
    fun pickTimeRange(
        activity: Activity,
        locationModels: List<LocationModel>,
        startTime: Long,
        endTime: Long,
        timelineType: Int,
        onPicked: (Long, Long) -> Unit
    ) {
        // The start picker is added first, so it sits above the end picker in the vertical layout.
        val startPicker = timePicker(activity, startTime)
        val endPicker = timePicker(activity, endTime)
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(startPicker)
        layout.addView(endPicker)
        AlertDialog.Builder(activity)
            .setTitle(R.string.select_time_range)
            .setView(layout)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                onPicked(timeOnDay(startTime, startPicker), timeOnDay(startTime, endPicker))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun timePicker(activity: Activity, time: Long): TimePicker {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        // The four-argument constructor applies the SpinnerTimePicker style as its default style;
        // the 24-hour view shows hours 0 to 23, matching HOUR_OF_DAY.
        val picker = TimePicker(activity, null, 0, R.style.SpinnerTimePicker)
        picker.setIs24HourView(true)
        picker.hour = calendar[Calendar.HOUR_OF_DAY]
        picker.minute = calendar[Calendar.MINUTE]
        return picker
    }

    /**
     * Copies the picker's hour and minute onto the date of day and zeroes seconds and
     * milliseconds, in the default time zone. For example, day at 09:15:42 with the picker on
     * 18:30 gives 18:30:00.000 on that same date.
     */
    private fun timeOnDay(day: Long, picker: TimePicker): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = day
        calendar[Calendar.HOUR_OF_DAY] = picker.hour
        calendar[Calendar.MINUTE] = picker.minute
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }
}
