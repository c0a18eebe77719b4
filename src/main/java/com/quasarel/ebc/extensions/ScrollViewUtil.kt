/*
 * Helpers for both ScrollView and NestedScrollView that jump to the top, and read or set the
 * scroll position as a fraction.
 */
package com.quasarel.ebc.extensions

import android.view.View
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import kotlin.math.roundToInt

fun NestedScrollView.scrollToTop() {
    // Posting runs the scroll on the view's message queue, after any pending layout.
    post {
        fling(0)
        fullScroll(View.FOCUS_UP)
    }
}

fun ScrollView.scrollToTop() {
    post {
        fling(0)
        fullScroll(View.FOCUS_UP)
    }
}

/**
 * Scroll offset over the first child's height, so scrollY 500 with a 2000-pixel child gives 0.25.
 */
var NestedScrollView.scrollPercentage: Float
    get() = (this.scrollY).toFloat() / (this.getChildAt(0)).height
    set(percentScroll) {
        this.scrollTo(0, percentScroll.times(this.getChildAt(0).height).roundToInt())

    }

var ScrollView.scrollPercentage: Float
    get() = (this.scrollY).toFloat() / (this.getChildAt(0)).height
    set(percentScroll) {
        this.scrollTo(0, percentScroll.times(this.getChildAt(0).height).roundToInt())
    }
