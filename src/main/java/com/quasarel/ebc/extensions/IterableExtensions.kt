/*
 * Sorts items by a string key using a US-locale collator at primary strength, so case and accent
 * differences compare equal.
 */
package com.quasarel.ebc.extensions

import java.text.Collator
import java.util.Comparator
import java.util.Locale

fun <T> Iterable<T>.localizedStringSort(toString: (T) -> String = { it.toString() }): List<T> =
    sortedWith(localizedStringComparator(toString))

fun <T> localizedStringComparator(toString: (T) -> String?): Comparator<T> {
    val collator = Collator.getInstance(Locale.US).apply { strength = Collator.PRIMARY }
    return Comparator { a: T, b: T ->
        when {
            // Items whose key is null sort after the others.
            toString(a) == null -> 1
            toString(b) == null -> -1
            else -> collator.compare(toString(a), toString(b))
        }
    }
}
