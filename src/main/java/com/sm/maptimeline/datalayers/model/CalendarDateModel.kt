package com.sm.maptimeline.datalayers.model

import util.DateParser

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

data class CalendarDateModel(var data: Date?, var isSelectable: Boolean = false) {


    fun getCalendarDate(): String {
        val calendar: Calendar = Calendar.getInstance()
        // A null data throws here.
        calendar.time = data
        return calendar.get(Calendar.DAY_OF_MONTH).toString()
    }

    fun getCalendarDay(): String {
        // Month, a line break, then the locale's abbreviated weekday, giving two display lines.
        return DateParser.formatMonth(data) + "\n" + SimpleDateFormat(
            "EE",
            Locale.getDefault()
        ).format(data)
    }

}
