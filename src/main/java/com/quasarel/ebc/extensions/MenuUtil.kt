package com.quasarel.ebc.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MenuItem
import android.view.animation.Animation
import android.widget.ImageView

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
    visible: Boolean
) {
    // The image view replaces the item's icon, so taps go to onClick and not to the menu's
    // item-selected callback.
    setActionView(ImageView(context).apply {
        setImageDrawable(drawable)
        contentDescription = description
        setOnClickListener { onClick.invoke() }
        startAnimation(enterAnimation)
    })
    // Kept in the bar rather than the overflow menu.
    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    isVisible = visible
}
