@file:JvmName("AnimProviderKt")

package com.quasarel.ebc

import com.quasarel.ebc.ui.view.InTest

/**
 * Multiplies, then truncates: 250 at multiplier 1.5 gives 375.
 */
fun Long.asAnimationTime(): Long = (this * InTest.animationDurationMultiplier).toLong()

fun Int.asAnimationTime(): Long = (this * InTest.animationDurationMultiplier).toLong()
