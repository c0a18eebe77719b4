/*
 * Answers whether to use 24-hour form from the system time format setting for the given context.
 * The setting is read fresh on each call.
 */
package com.quasarel.ebc.util

import android.content.Context
import android.text.format.DateFormat

class DateIn24HourFormatProvider(private val context: Context) : DateIn24HourFormat {
    private var is24HourFormat: Boolean = false

    override fun is24HourFormat(): Boolean {
        return DateFormat.is24HourFormat(context)
    }

    override fun set24HourFormat(is24HourFormat: Boolean){
        this.is24HourFormat = is24HourFormat
    }

}
