/*
 * Lets the formatter ask whether times should use 24-hour form.
 */
package com.quasarel.ebc.util

interface DateIn24HourFormat {
    fun is24HourFormat(): Boolean
    fun set24HourFormat(is24HourFormat: Boolean)
}
