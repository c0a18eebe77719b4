/*
 * Loads a drawable resource and sets its bounds to a requested height, keeping the width in
 * proportion to the intrinsic size.
 */
package com.quasarel.ebc.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape

class AndroidDrawableProvider(private val context: Context) : DrawableProvider {

    override fun getDrawableScaledToHeight(resId: Int, height: Int): Drawable {
        val drawable = context.getDrawable(resId)
        // For example, an intrinsic size of 40x20 with height 50 gives a width of 40/20*50 = 100.
        // A missing drawable falls back to a bare oval ShapeDrawable whose bounds are never set.
        val proportionalWidth = ((drawable?.intrinsicWidth ?: 0).toFloat() / (drawable?.intrinsicHeight ?: 1).toFloat() * height).toInt()

        drawable?.setBounds(0, 0, proportionalWidth, height)
        return drawable ?: ShapeDrawable(OvalShape())
    }
}
