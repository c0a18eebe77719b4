/*
 * Moves a progress bar to a target value through a short Animation instead of jumping straight
 * there.
 */
package com.quasarel.ebc.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ProgressBar

import com.quasarel.ebc.asAnimationTime

class AnimatingProgressBar(context: Context, attrs: AttributeSet) : ProgressBar(context, attrs) {
    fun animateTo(toValue: Int) {
        val animation: Animation = ProgressBarAnimation(this, toValue)
        animation.duration = 50.asAnimationTime()
        startAnimation(animation)
    }

    private class ProgressBarAnimation(private val progressBar: ProgressBar, private val to: Int) : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            super.applyTransformation(interpolatedTime, t)
            // from is read again on every frame, so each frame closes part of the remaining gap.
            // Going from 0 to 100, a frame at 0.5 sets 50, and at 1.0 the bar lands exactly on to.
            val from = progressBar.progress.toFloat()
            progressBar.progress = (from + (to - from) * interpolatedTime).toInt()
        }
    }
}
