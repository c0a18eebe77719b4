/*
 * An empty-state view that inflates its own layout, takes its message text and a position code
 * from XML attributes, and places the message and image once during construction. Making it appear
 * is left to show.
 */
package com.quasarel.ebc.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.quasarel.ebc.R
import com.quasarel.ebc.extensions.convertDpToPx
import com.quasarel.ebc.extensions.inflate
import com.quasarel.ebc.ui.animateToVisible

class NoContentFound(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    private var mContentPosition = 0

    init {
        this.inflate(R.layout.no_content_found)
        context.obtainStyledAttributes(attrs, R.styleable.NoContentFound).apply {
            findViewById<TextView>(R.id.missingInfo).text = getString(R.styleable.NoContentFound_no_content_found_text)
            // When the attribute is absent the code is 0, which centres the content.
            mContentPosition = getInteger(R.styleable.NoContentFound_no_content_found_gravity, 0)
            // The TypedArray is recycled only after both attributes have been read.
            recycle()
        }
        setContentPosition()
    }

    fun show() {
        animateToVisible()
    }

    private fun setContentPosition() {
        val noContentText = findViewById<TextView>(R.id.missingInfo)
        val noContentTextParams = noContentText.layoutParams as FrameLayout.LayoutParams
        val noContentImage = findViewById<ImageView>(R.id.imageView)
        val noContentImageParams = noContentImage.layoutParams as FrameLayout.LayoutParams

        val gravity: Int
        val textMargin: Int
        val imageMargin: Int
        // Code 0 centres both views and puts the text 25dp down. Any other code anchors both to
        // the top, centred horizontally, with the image 60dp down and the text 140dp down.
        if (mContentPosition == 0) {
            gravity = Gravity.CENTER
            textMargin = noContentText.convertDpToPx(25)
            imageMargin = noContentImage.convertDpToPx(0)
        } else {
            gravity = Gravity.CENTER_HORIZONTAL
            textMargin = noContentText.convertDpToPx(140)
            imageMargin = noContentImage.convertDpToPx(60)
        }

        // The existing params objects are changed in place, and this runs from init, before the
        // view is first laid out.
        noContentTextParams.gravity = gravity
        noContentTextParams.topMargin = textMargin

        noContentImageParams.gravity = gravity
        noContentImageParams.topMargin = imageMargin
    }
}
