package com.quasarel.ebc.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.quasarel.ebc.R

/**
 * Stands in a rack unit that holds no asset: a grey outline with "Currently empty" in its centre.
 */
class CurrentlyEmptyView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val label = context.getString(R.string.currently_empty)

    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.LTGRAY
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textAlign = Paint.Align.CENTER
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = outlinePaint.strokeWidth / 2
        canvas.drawRect(inset, inset, width - inset, height - inset, outlinePaint)
        // The label is at most 12sp, and smaller when a unit is too short for it.
        textPaint.textSize = minOf(12 * resources.displayMetrics.scaledDensity, height / 2f)
        val baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(label, width / 2f, baseline, textPaint)
    }
}
