/*
 * Replaces a menu item's icon with a custom ImageView action view that carries its own padding,
 * touch background, click handler and entry animation; the class only forwards to the extension.
 */
package com.quasarel.ebc.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.MenuItem
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import com.quasarel.ebc.R

class MenuUtil {
    fun setIcon(
        menuItem: MenuItem,
        context: Context,
        drawable: Drawable,
        description: String,
        onClick: () -> Unit,
        enterAnimation: Animation,
        visible: Boolean = true
    ) = menuItem.setIcon(context, drawable, description, onClick, enterAnimation, visible)
}

fun MenuItem.setIcon(
    context: Context,
    drawable: Drawable,
    description: String,
    onClick: () -> Unit,
    enterAnimation: Animation,
    visible: Boolean = true
) {
    // With a custom action view, taps reach the view's click listener instead of the menu item
    // selection callback.
    setActionView(ImageView(context).apply {
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val padding: Int = resources.getDimensionPixelOffset(R.dimen.activity_horizontal_margin)
        setPadding(padding, 0, padding, 0)
        val outValue = TypedValue()
        // Resolves the theme's selectableItemBackground attribute to a resource id for touch
        // feedback.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        setBackgroundResource(outValue.resourceId)
        setImageDrawable(drawable)
        contentDescription = description
        setOnClickListener { onClick.invoke() }
        startAnimation(enterAnimation)
    })
    // ALWAYS keeps the item in the bar, so the action view is shown instead of being moved to
    // overflow.
    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    isVisible = visible
}
