/*
 * A swipe-to-refresh layout with a fixed colour scheme and a white background. Every override
 * checks InTest.isInTest and either passes straight through to SwipeRefreshLayout or, under test,
 * uses the two fields below.
 */
package com.quasarel.ebc.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.quasarel.ebc.R

/**
 * Under test, the refreshing state and the refresh listener are kept locally instead of being
 * handed to SwipeRefreshLayout; the listener is fired when a nested scroll stops while refreshing.
 */
class TestAwareSwipeRefresh : SwipeRefreshLayout {
    /**
     * These two fields are set only under test. Otherwise the listener and the state go to the
     * base class.
     */
    private var listener: OnRefreshListener? = null
    private var testingRefresh = false

    /**
     * Both constructors run init, so the colours apply however the view is created.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        // The refresh spinner cycles through these four colours.
        setColorSchemeResources(R.color.blue_400, R.color.blue_100, R.color.dark_coral, R.color.blue_gray)
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
    }

    override fun setRefreshing(refreshing: Boolean) {
        if (!InTest.isInTest) super.setRefreshing(refreshing)
        else testingRefresh = refreshing
    }

    override fun isRefreshing() =
        if (!InTest.isInTest) super.isRefreshing()
        else testingRefresh

    override fun setOnRefreshListener(listener: OnRefreshListener?) {
        if (!InTest.isInTest) super.setOnRefreshListener(listener)
        else this.listener = listener
    }

    override fun onStopNestedScroll(target: View) {
        super.onStopNestedScroll(target)

        if (InTest.isInTest) {
            // This reads the base class's flag, not testingRefresh, and clears it through super,
            // which bypasses the overridden setRefreshing.
            if (super.isRefreshing()) {
                listener?.onRefresh()
                super.setRefreshing(false)
            }
        }
    }
}
