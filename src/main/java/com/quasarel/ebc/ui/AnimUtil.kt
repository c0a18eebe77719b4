/*
 * Fades a hidden view in from fully transparent to opaque, after an optional delay.
 */
package com.quasarel.ebc.ui

import android.view.View
import com.quasarel.ebc.asAnimationTime
import com.quasarel.ebc.R
import com.quasarel.ebc.extensions.ViewUtil
import com.quasarel.ebc.extensions.visible

fun View.animateToVisible(
    duration: Long = context.resources
        .getInteger(R.integer.enter_duration)
        .toLong(), delay: Long = 0) {
  // A view that is already visible is left alone, so repeated calls don't restart the fade.
  if (visibility == View.VISIBLE) {
    return
  }
  // Alpha is zeroed before the view is shown, so it never appears at its old alpha.
  alpha = ViewUtil.TRANSPARENT
  visible()
  animate().apply {
    startDelay = delay.asAnimationTime()
    alpha(ViewUtil.OPAQUE)
    this.duration = duration.asAnimationTime()
    start()
  }
}
