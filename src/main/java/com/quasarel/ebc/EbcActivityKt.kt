@file:JvmName("EbcActivityKt")

package com.quasarel.ebc

import android.content.res.Resources
import android.util.TypedValue

/**
 * Converts dp to px using the display density. For example, 56f at density 3.0 gives 168f.
 */
fun Float.fromDpToPx(activityResources: Resources): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, activityResources.displayMetrics)
}
