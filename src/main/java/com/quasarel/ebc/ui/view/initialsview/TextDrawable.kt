package com.quasarel.ebc.ui.view.initialsview

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape

/**
 * A round avatar: a circle filled with one colour and the given text (a user's initials) centred
 * in it. It has no intrinsic size and fills the bounds it is given.
 */
class TextDrawable private constructor(
    private val text: String,
    textColor: Int,
    color: Int
) : ShapeDrawable(OvalShape()) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = textColor
        textAlign = Paint.Align.CENTER
    }

    init {
        paint.color = color
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // The text is half as tall as the circle is wide.
        textPaint.textSize = minOf(bounds.width(), bounds.height()) / 2f
        val baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint)
    }

    /**
     * Collects the text colour between beginConfig() and endConfig(), then builds the drawable.
     */
    class Builder {
        private var textColor = Color.WHITE

        fun beginConfig(): Builder = this

        fun textColor(color: Int): Builder {
            textColor = color
            return this
        }

        fun endConfig(): Builder = this

        /**
         * [color] fills the circle; the text keeps the configured colour, white by default.
         */
        fun buildRound(text: String, color: Int): TextDrawable = TextDrawable(text, textColor, color)
    }

    companion object {
        fun builder(): Builder = Builder()
    }
}
