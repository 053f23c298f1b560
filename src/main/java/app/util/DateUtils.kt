/*
 * Formats and parses dates with the shared datePattern and a fixed time pattern, formats
 * durations, and gives month abbreviations. parseDate falls back to today on bad input, the
 * formatters return an empty string on failure, and parseToMillis throws instead.
 */
package app.util

import android.annotation.SuppressLint

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

val datePattern = "dd MMM yyyy"

/**
 * Returns the parsed date at midnight. When parsing fails it formats the current time and parses
 * that back, which gives today at midnight.
 */
@SuppressLint("SimpleDateFormat")
fun parseDate(dateInString: String): Date? {
    val formatter = SimpleDateFormat(datePattern)
    val date: Date?
    try {
        date = formatter.parse(dateInString)
    } catch (_: Exception) {
        return formatter.parse(formatDate(System.currentTimeMillis()))
    }
    return date
}

/**
 * Uses the device locale for month abbreviations and returns an empty string if formatting throws.
 */
fun formatDate(timeInMillis: Long): String {
    return try {
        val formatter = SimpleDateFormat(datePattern, Locale.getDefault())
        formatter.format(Date(timeInMillis))
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun formatTime(timeInMillis: Long): String {
    return try {
        val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
        formatter.format(Date(timeInMillis))
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * Splits the span into whole days, hours and minutes and drops the seconds. For example, 26 hours
 * 5 minutes gives "01 days - 02:05" and 90 minutes gives "01:30".
 */
fun formatDuration(startMillis: Long, endMillis: Long): String {
    val durationMillis = endMillis - startMillis

    val days = TimeUnit.MILLISECONDS.toDays(durationMillis)
    val hours = TimeUnit.MILLISECONDS.toHours(durationMillis - TimeUnit.DAYS.toMillis(days))
    val minutes = TimeUnit.MILLISECONDS.toMinutes(
        durationMillis - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(hours)
    )

    return if (days <= 0) {
        String.format("%02d:%02d", hours, minutes)
    } else {
        String.format("%02d days - %02d:%02d", days, hours, minutes)
    }
}

/**
 * Parses month abbreviations in English whatever the device locale, so text that formatDate
 * produced under another locale can throw ParseException.
 */
@Throws(ParseException::class)
fun parseToMillis(date: String): Long? {
    val simpleDateFormat = SimpleDateFormat(datePattern, Locale.ENGLISH)
    return simpleDateFormat.parse(date)?.time
}

// Format date to month format
fun formatMonth(date: Date?): String {
    // A null date gives the current month's abbreviation.
    val sdf = SimpleDateFormat("MMM", Locale.getDefault())
    return if (date != null) sdf.format(date) else sdf.format(Date(System.currentTimeMillis()))
}
