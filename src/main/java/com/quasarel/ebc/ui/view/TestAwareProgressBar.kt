/*
 * A progress bar with the three standard constructors and a helper that recolours its
 * indeterminate drawable.
 */
package com.quasarel.ebc.ui.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ProgressBar

class TestAwareProgressBar : ProgressBar {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun setIndeterminateDrawable(d: Drawable?) {
        super.setIndeterminateDrawable(d)
    }

    fun setProgressBarColor(color: Int) {
        // SRC_IN paints the colour only where the drawable is opaque. The filter sits on the
        // drawable installed now, so a replacement drawable set later is not tinted.
        indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
