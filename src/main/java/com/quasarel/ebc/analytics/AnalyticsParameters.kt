/*
 * A string-keyed parameter map that converts to and from an Android Bundle, capping key and string
 * lengths on the way out.
 */
package com.quasarel.ebc.analytics

import android.os.Bundle
import android.util.Log

class AnalyticsParameters : HashMap<String, Any?>() {
    fun toBundle() = Bundle().apply {
        for ((key, value) in this@AnalyticsParameters) {
            val cappedKey = capByLength(key, 40)
            // Only String, Int, Long and Boolean are written; a null or any other type throws, so
            // one bad entry stops the whole conversion.
            when (value) {
                is String -> putString(cappedKey, capByLength(value, 100))
                is Int -> putInt(cappedKey, value)
                is Long -> putLong(cappedKey, value)
                is Boolean -> putBoolean(cappedKey, value)
                else -> throw NotImplementedError("Found an unsupported AnalyticsParameters value type: $value")
            }
        }
    }

    private fun capByLength(text: String, length: Int) =
        if (text.length > length) {
            Log.e("AnalyticsParameters", "Length was ${text.length} and should not exceed $length")
            text.substring(0, length)
        } else text

    companion object {
        fun fromBundle(bundle: Bundle): AnalyticsParameters {
            val result = AnalyticsParameters()
            for (key: String in bundle.keySet()) {
                // Copies every value as-is, without capping or type checks, so a Double read here
                // makes toBundle throw later.
                result[key] = bundle[key]
            }
            return result
        }
    }
}
