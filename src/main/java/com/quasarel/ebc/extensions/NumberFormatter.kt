/*
 * Turns a byte count into a short size string using 1024-based units.
 */
package com.quasarel.ebc.extensions

import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow

fun Long.formatAsFileSize(): String {
    if (this <= 0) return "0"
    val units: Array<String> = arrayOf("B", "KB", "MB", "GB", "TB")
    // Counts whole powers of 1024: 1536 gives 1, so 1536/1024 prints "1.5 KB".
    val digitGroups: Int = (log10(this.toDouble()) / log10(1024.0)).toInt()
    return DecimalFormat("#,##0.#").format(this / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
}

fun Int.formatAsFileSize(): String {
    return this.toLong().formatAsFileSize()
}
