/*
 * Compares two bundles by content, recursing into nested bundles, and renders a bundle as a
 * bracketed key-value string for logging.
 */
package com.quasarel.ebc.extensions

import android.os.Bundle

fun Bundle.equalTo(other: Bundle?): Boolean {
    if (other == null) return false
    // Because the sizes are equal, every key of this bundle matching also means the two key sets
    // are equal.
    if (size() != other.size()) return false

    for (key in keySet()) {
        val thisValue = get(key)
        val otherValue = other[key]
        // Nested bundles are compared by content, not by reference.
        if (thisValue is Bundle && otherValue is Bundle) {
            if (thisValue notEqualTo otherValue) return false
        } else if (thisValue == null) {
            if (otherValue != null || !other.containsKey(key)) {
                return false
            }
        } else if (thisValue != otherValue) {
            return false
        }
    }

    return true
}

infix fun Bundle.notEqualTo(other: Bundle?) = !this.equalTo(other)

fun Bundle.prettyPrint(): String = (this.keySet()
    ?.fold(StringBuilder("\n["),
        { acc, key -> acc.append("\"$key\"=\"${this[key]}\", ") })
    ?: StringBuilder("\n["))
    .append("]\n")
    .toString()
