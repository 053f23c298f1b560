package app.listener

/**
 * Tap on a place row, by its position in the adapter's list.
 */
interface OnPlaceClickListener {
    fun onPlaceClick(position: Int)
}
