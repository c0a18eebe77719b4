/*
 * Shortens strings at word boundaries and parses HTML into styled text.
 */
package com.quasarel.ebc.extensions

import android.text.Spanned
import androidx.core.text.HtmlCompat

fun String.ellipsize(maxChars: Int): CharSequence {
    var result: String = this
    if (result.length > maxChars) {
        // "hello big world" with maxChars 10 takes "hello big ", cuts after the last space, trims
        // to "hello big" and adds the ellipsis.
        result = result.trim().take(maxChars)
        val indexOfLastSpace = result.lastIndexOf(" ")
        if (indexOfLastSpace != -1) {
            result = result.substring(0..indexOfLastSpace)
        }
        result = result.trim()
        result += "…"
    }
    return result
}

fun String.formatHtml(): Spanned {
    return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
