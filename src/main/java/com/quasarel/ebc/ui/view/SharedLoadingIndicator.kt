/*
 * Lets several callers share one loading indicator and an optional blocking frame. Each call to
 * register returns its own Indicator handle, which is kept in a list. Any handle's show makes both
 * views visible, but they are hidden only once no registered handle still reports that it is
 * showing.
 */
package com.quasarel.ebc.ui.view

import android.view.View

class SharedLoadingIndicator(
    private val loadingIndicatorView: View,
    private val blockingFrameView: View?
) {
    private val indicatorList = mutableListOf<Indicator>()

    fun register() = object: Indicator {
        private var isShowing = false
        override fun show() {
            isShowing = true
            showLoadingIndicator()
        }

        override fun hide() {
            isShowing = false
            hideLoadingIndicator()
        }

        override fun isShowing(): Boolean = isShowing
        // setShowing changes the flag without touching the views, so visibility is settled by the
        // next hide from any handle.
        override fun setShowing(showing: Boolean) { isShowing = showing }
    }.also(indicatorList::add)

    private fun showLoadingIndicator() {
        loadingIndicatorView.visibility = View.VISIBLE
        blockingFrameView?.visibility = View.VISIBLE
    }

    private fun hideLoadingIndicator() {
        if (!indicatorList.any { it.isShowing() }) {
            blockingFrameView?.visibility = View.GONE
            loadingIndicatorView.visibility = View.GONE
        }
    }

    interface Indicator {
        fun show()
        fun hide()
        fun isShowing(): Boolean
        fun setShowing(showing: Boolean)
    }
}
