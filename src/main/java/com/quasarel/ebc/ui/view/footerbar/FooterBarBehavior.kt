package com.quasarel.ebc.ui.view.footerbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.quasarel.ebc.extensions.clamp

/**
 * Slides the footer bar out of view below the CoordinatorLayout's bottom edge as its content
 * scrolls down, and back in as it scrolls up, by as much as it scrolled.
 *
 * The no-argument constructor is the one @CoordinatorLayout.DefaultBehavior instantiates; the
 * (Context, AttributeSet) one serves a layout_behavior attribute.
 */
class FooterBarBehavior : CoordinatorLayout.Behavior<FooterBarLayout> {

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: FooterBarLayout,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean = axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: FooterBarLayout,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        // Nothing is consumed, so the content scrolls by the full amount as the bar moves.
        child.translationY = clamp(0f, child.height.toFloat(), child.translationY + dy)
    }
}
