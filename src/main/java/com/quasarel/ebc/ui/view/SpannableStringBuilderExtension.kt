/*
 * Colours a range of a SpannableStringBuilder with a colour resource and returns the same builder
 * for chaining.
 */
package com.quasarel.ebc.ui.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

fun SpannableStringBuilder.setColor(
    context: Context?,
    colorId: Int,
    range: IntRange = 0..this.length
) = this.apply {
    // A null context throws here.
    val color = ContextCompat.getColor(context!!, colorId)
    // range.last is used as an exclusive end, so 2..5 colours indices 2 to 4, and the default
    // range covers the whole text.
    setSpan(
        ForegroundColorSpan(color),
        range.first,
        range.last,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
}
