/*
 * Loads view animations and animator sets from resources and scales their timings by the duration
 * multiplier held in InTest. All timings can then be shortened or stretched from one place, and
 * resolveTime applies the same scaling to plain integer resources.
 */
package com.quasarel.ebc

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.AnimRes
import androidx.annotation.AnimatorRes
import androidx.annotation.IntegerRes
import com.quasarel.ebc.extensions.getLong
import com.quasarel.ebc.ui.view.InTest

class AnimProvider internal constructor(private val context: Context) {

    fun loadAnimation(@AnimRes resId: Int): Animation {
        val anim = AnimationUtils.loadAnimation(context, resId)
        anim.duration = anim.duration.asAnimationTime()
        return anim
    }

    fun loadAnimatorSet(@AnimatorRes resId: Int): AnimatorSet {
        // The cast throws if the resource's root is a single animator rather than a set.
        val anim = AnimatorInflater.loadAnimator(context, resId) as AnimatorSet
        // Each direct child's duration and start delay are scaled; for example, a 300 ms child
        // with a multiplier of 0.5 becomes 150 ms.
        anim.childAnimations.forEach {
            it.duration = it.duration.asAnimationTime()
            it.startDelay = it.startDelay.asAnimationTime()
        }
        return anim
    }

    /**
     * Resolves a time from the resources, scaled by the animation duration multiplier
     */
    fun resolveTime(@IntegerRes res: Int): Long {
        return (context.resources.getLong(res) * InTest.animationDurationMultiplier).toLong()
    }
}

fun Long.asAnimationTime(): Long = (this * InTest.animationDurationMultiplier).toLong()

fun Int.asAnimationTime(): Long = (this * InTest.animationDurationMultiplier).toLong()
