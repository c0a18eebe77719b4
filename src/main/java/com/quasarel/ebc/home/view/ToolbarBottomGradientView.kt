/*
 * Image view that sizes itself from its measure specs and its drawable's size, and adds four crop
 * modes to the standard ImageView scale types. The constructor reads the mode from the
 * CropImageView styleable and maps it onto a platform ScaleType, using MATRIX for the crop modes.
 * onMeasure stores the size in viewWidth and viewHeight. onLayout then uses those sizes to swap
 * the drawable for a cropped, scaled bitmap, so it depends on measuring having run first.
 */
package com.quasarel.ebc.home.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.quasarel.ebc.R

class ToolbarBottomGradientView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    /**
     * Each entry's type is the integer read from the attribute, and the first eight names equal
     * ImageView.ScaleType names, which the valueOf calls below depend on.
     */
    enum class BetterScaleType(var type: Int) {
        MATRIX(0),
        FIT_XY(1),
        FIT_START(2),
        FIT_CENTER(3),
        FIT_END(4),
        CENTER(5),
        CENTER_CROP(6),
        CENTER_INSIDE(7),
        LEFT_CROP(8),
        TOP_CROP(9),
        RIGHT_CROP(10),
        BOTTOM_CROP(11);

        companion object {
            fun getType(type: Int): BetterScaleType {
                // Throws NoSuchElementException when no entry has the given number, for example an
                // attribute value of 12.
                return BetterScaleType.values().first { it.type == type}
            }
        }
    }

    private var viewHeight: Int = 0
    private var viewWidth: Int = 0

    private var betterScaleType: BetterScaleType

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.CropImageView)
        // Falls back to 0, which is MATRIX, when the attribute is absent.
        betterScaleType = BetterScaleType.getType(attributes.getInt(33, 0))
        attributes.recycle()

        // The four crop modes have no platform equivalent, so they are drawn with MATRIX and the
        // cropping is done in getCroppedDrawable.
        scaleType = when (betterScaleType) {
            BetterScaleType.LEFT_CROP,
            BetterScaleType.RIGHT_CROP,
            BetterScaleType.TOP_CROP,
            BetterScaleType.BOTTOM_CROP -> ScaleType.MATRIX
            else -> ScaleType.valueOf(betterScaleType.name)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Runs before the superclass layout and uses the size stored by the preceding onMeasure.
        fitImageToView()

        super.onLayout(changed, left, top, right, bottom)
    }

    private fun fitImageToView() {
        when (betterScaleType) {
            BetterScaleType.LEFT_CROP,
            BetterScaleType.RIGHT_CROP,
            BetterScaleType.TOP_CROP,
            BetterScaleType.BOTTOM_CROP -> {
                setImageDrawable(getCroppedDrawable(betterScaleType))
            }
            else -> {
                scaleType = ScaleType.valueOf(betterScaleType.name)
            }
        }
    }

    /**
     * The size comes only from getViewSize, and super.onMeasure is not called, so padding is not
     * taken into account.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With no image set, the drawable size counts as 0.
        val drawableWidth = drawable?.intrinsicWidth ?: 0
        val drawableHeight = drawable?.intrinsicHeight ?: 0

        val parentWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)

        val parentHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)

        viewWidth = getViewSize(widthMode, parentWidth, drawableWidth)
        viewHeight = getViewSize(heightMode, parentHeight, drawableHeight)

        setMeasuredDimension(viewWidth, viewHeight)
    }

    /**
     * Draws the current drawable at its intrinsic size into a bitmap, then scales it by the larger
     * of the view-to-image ratios of height and width, so the result covers the view in both
     * directions.
     */
    private fun getCroppedDrawable(betterScaleType: BetterScaleType): Drawable {
        val currentDrawable: Drawable = drawable ?: return drawable

        val width = currentDrawable.intrinsicWidth
        val height = currentDrawable.intrinsicHeight

        // Bitmap.createBitmap rejects a width or height of zero or less, so the drawable needs a
        // positive intrinsic size.
        val viewCopy = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(viewCopy)

        currentDrawable.setBounds(0, 0, canvas.width, canvas.height)
        currentDrawable.draw(canvas)
        // Each branch below overwrites this matrix with a uniform scale before using it.
        val imageMatrix: Matrix = imageMatrix

        val newBitmap = when (betterScaleType) {
            BetterScaleType.LEFT_CROP -> {
                // Example: a 540x200 image in a 1080x300 view gives 1.5 from the heights, but 540
                // x 1.5 = 810 is narrower than 1080, so the scale becomes 2 and the bitmap
                // 1080x400.
                var scale = viewHeight.toFloat() / height
                if (viewWidth > width * scale) {
                    scale = viewWidth / width.toFloat()
                }

                imageMatrix.setScale(scale, scale)

                Bitmap.createBitmap(viewCopy, 0, 0, width, height, imageMatrix, true)
            }
            BetterScaleType.RIGHT_CROP -> {
                var scale = viewHeight.toFloat() / height
                if (viewWidth > width * scale) {
                    scale = viewWidth / width.toFloat()
                }

                imageMatrix.setScale(scale, scale)

                // Keep the right-hand part of the image: the view's width in source pixels
                val startFrom = if (viewWidth / scale > width) {
                    0
                } else {
                    // Example: an 800x200 image in a 1080x300 view keeps scale 1.5, and 1080 / 1.5
                    // = 720 source columns, so startFrom is 80 and columns 80 to 800 scale to
                    // 1080x300.
                    width - (viewWidth / scale).toInt()
                }

                Bitmap.createBitmap(viewCopy, startFrom, 0, width - startFrom, height, imageMatrix, true)
            }
            BetterScaleType.TOP_CROP -> {
                var scale = viewWidth.toFloat() / width
                if (viewHeight > height * scale) {
                    scale = viewHeight / height.toFloat()
                }
                imageMatrix.setScale(scale, scale)

                Bitmap.createBitmap(viewCopy, 0, 0, width, height, imageMatrix, true)
            }
            else ->  {
                // Reached for BOTTOM_CROP, and for any other type passed in, though only the four
                // crop modes call this method.
                var scale = viewWidth.toFloat() / width
                if (viewHeight > height * scale) {
                    scale = viewHeight / height.toFloat()
                }
                imageMatrix.setScale(scale, scale)

                // Keep the bottom part of the image: the view's height in source pixels
                val startFrom = if (viewHeight / scale > height) {
                    0
                } else {
                    // Example: a 540x400 image in a 1080x300 view keeps scale 2, and 300 / 2 = 150
                    // source rows, so startFrom is 250 and rows 250 to 400 scale to 1080x300.
                    height - (viewHeight / scale).toInt()
                }

                Bitmap.createBitmap(viewCopy, 0, startFrom, width, height - startFrom, imageMatrix, true)
            }
        }

        return BitmapDrawable(resources, newBitmap)
    }

    /**
     * EXACTLY takes the parent size, AT_MOST caps the drawable size at the parent size, and
     * UNSPECIFIED uses the drawable size, so with no image and AT_MOST that side measures 0.
     */
    private fun getViewSize(mode: Int, parentSize: Int, drawableSize: Int): Int {
        return when(mode) {
            MeasureSpec.EXACTLY -> parentSize
            MeasureSpec.AT_MOST -> Math.min(drawableSize, parentSize)
            MeasureSpec.UNSPECIFIED -> drawableSize
            else -> parentSize
        }
    }
}
