package com.quasarel.ebc.baseviews

import android.content.Context
import android.widget.LinearLayout

/**
 * A LinearLayout driven by a [BaseViewPresenter]: the view attaches itself to its presenter as the
 * controller when it is attached to a window, and detaches when it leaves the window.
 */
abstract class BaseLinearLayout<C : BaseViewController, P : BaseViewPresenter<C>>(context: Context) : LinearLayout(context) {

    abstract val viewPresenter: P

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        @Suppress("UNCHECKED_CAST")
        viewPresenter.attachView(this as C)
    }

    override fun onDetachedFromWindow() {
        viewPresenter.detachView()
        super.onDetachedFromWindow()
    }
}
