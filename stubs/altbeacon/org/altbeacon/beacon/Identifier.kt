/**
 * Stand-in for AltBeacon's Identifier (not served here): one beacon identifier, a UUID (as
 * lower-case text) or a number such as a major or minor.
 */
package org.altbeacon.beacon

import java.util.UUID

class Identifier private constructor(private val value: String) {

    /** The number; throws NumberFormatException for a UUID. */
    fun toInt(): Int = value.toInt()

    override fun toString() = value

    override fun equals(other: Any?) = other is Identifier && other.value == value

    override fun hashCode() = value.hashCode()

    companion object {
        /** Parses a decimal number or a UUID; anything else throws IllegalArgumentException. */
        @JvmStatic
        fun parse(stringValue: String): Identifier =
            Identifier(stringValue.toIntOrNull()?.toString() ?: UUID.fromString(stringValue).toString())
    }
}
