/*
 * Holds the shared DateIn24HourFormat that DateFormatter uses by default. It must be assigned
 * before use.
 */
package com.quasarel.ebc.util

object DateIn24HourFormatProviderFactory {
    lateinit var dateIn24HourFormat: DateIn24HourFormat
}
