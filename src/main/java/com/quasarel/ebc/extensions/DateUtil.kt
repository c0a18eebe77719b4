/*
 * Formats a date as abbreviated month, day, year and time in the given locale, using a 24-hour or
 * am/pm clock; any formatting exception yields an empty string.
 */
package com.quasarel.ebc.extensions

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("SimpleDateFormat", "WeekBasedYear")
fun Date.formatWithLocale(locale: Locale, is24HourFormat: Boolean): String {
    val format =
        if (is24HourFormat) "MMM dd, yyyy HH:mm" else "MMM dd, yyyy hh:mm a"

    return try {
        SimpleDateFormat(
            format,
            locale
        ).format(this)
    } catch (e: Exception) {
        ""
    }
}
