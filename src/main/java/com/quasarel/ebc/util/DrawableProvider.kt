/*
 * Supplies drawables sized to a given height, keeping resource loading behind an interface.
 */
package com.quasarel.ebc.util

import android.graphics.drawable.Drawable

interface DrawableProvider {
    fun getDrawableScaledToHeight(resId: Int, height: Int): Drawable
}
