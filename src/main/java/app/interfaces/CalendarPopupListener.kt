package app.interfaces

import java.util.Date

/**
 * The day picked in the date dialog, with the dialog's title telling which field asked for it.
 */
interface CalendarPopupListener {
    fun onCalendarDateSelected(date: Date, title: String)
}
