/*
 * Wraps a nullable date for a calendar strip, deriving on each read the day-of-month number and a
 * two-line label of month over short weekday name.
 */
package com.sm.maptimeline.datalayers.model

import app.util.formatMonth

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

data class CalendarDateModel(var data: Date?, var isSelectable: Boolean = false) {


    val calendarDate: String get() {
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = data
        return calendar.get(Calendar.DAY_OF_MONTH).toString()
    }

    val calendarDay: String get() {
        return formatMonth(data) + "\n" + SimpleDateFormat(
            "EE",
            Locale.getDefault()
        ).format(data)
    }

}
