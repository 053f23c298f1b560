package app.listener

/**
 * Tap on a selectable day of the date strip: its position, the previously selected position and
 * the day of the month.
 */
interface OnDateClickListener {
    fun onDateClick(position: Int, previousSelectedPosition: Int, dayOfMonth: Int)
}
