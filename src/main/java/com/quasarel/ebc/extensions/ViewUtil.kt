/*
 * Small View helpers for visibility, enabled and clickable state, geometry, one-shot layout
 * callbacks, dp conversion, inflation and image tinting.
 */
package com.quasarel.ebc.extensions

import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

class ViewUtil {
    companion object {
        const val DISABLED = 0.25f
        const val OPAQUE = 1f
        const val TRANSPARENT = 0f
    }
}

fun setVisible(vararg views: View) {
    views.forEach {
        it.visible()
    }
}

fun View.visible() {
    this.visibility = View.VISIBLE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

fun View.gone() {
    this.visibility = View.GONE
}

fun View.enable() {
    this.isEnabled = true
}

fun View.disable() {
    this.isEnabled = false
}

fun View.clickable() {
    this.isClickable = true
}

fun View.notClickable() {
    this.isClickable = false
}

fun View.centerX(): Int {
    // Uses left and right, so the midpoint is in the parent's coordinates; integer division drops
    // the half pixel.
    return (right + left) / 2
}

fun View.centerY(): Int {
    return (top + bottom) / 2
}

val View.diagonal: Float
    get() = Math.hypot(width.toDouble(), height.toDouble()).toFloat()

fun View.doOnceOnGlobalLayout(block: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object :
        ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            block()
            // Removing itself after the first call stops block from running again on later layout
            // passes.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    })
}

fun View.convertDpToPx(dpValue: Int): Int {
    // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which
    // becomes 5.
    return (dpValue * resources.displayMetrics.density + 0.5f).toInt()
}

fun ViewGroup.inflate(resourceId: Int, attachToRoot: Boolean = true): View {
    return LayoutInflater.from(context).inflate(resourceId, this, attachToRoot)
}

fun Resources.getLong(id: Int) = getInteger(id).toLong()

fun ImageView.colorize(color: Int) {
    // SRC_IN keeps the image's alpha shape and fills it with the given color.
    val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    this.colorFilter = filter
}
