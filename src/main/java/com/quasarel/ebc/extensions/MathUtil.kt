/*
 * Clamps value into min..max, e.g. min 0, max 10 and value 15 give 10.
 */
package com.quasarel.ebc.extensions

fun <T : Comparable<T>> clamp(min: T, max: T, value: T): T {
    return maxOf(minOf(value, max), min)
}
