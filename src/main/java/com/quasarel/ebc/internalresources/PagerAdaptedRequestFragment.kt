package com.quasarel.ebc.internalresources

import com.quasarel.ebc.request.RequestBaseView
import com.quasarel.ebc.request.RequestFragment

/**
 * A request fragment shown as a page of a FragmentPagerAdapter(fm, 0), which marks the current
 * page through setUserVisibleHint. The presenter hears viewVisible() when the page is the one
 * shown while the fragment is resumed (its view attached), and viewHidden() when either stops
 * being true.
 */
abstract class PagerAdaptedRequestFragment<V : RequestBaseView, P : PagerAdaptedPresenter<V>> : RequestFragment<V, P>() {

    private var isPresenterAttached = false

    private var isPageShown = false

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        updatePageShown()
    }

    override fun onResume() {
        // The presenter is attached in super.onResume, so it has its view before viewVisible.
        super.onResume()
        isPresenterAttached = true
        updatePageShown()
    }

    override fun onPause() {
        // viewHidden runs before super.onPause detaches the view.
        isPresenterAttached = false
        updatePageShown()
        super.onPause()
    }

    @Suppress("DEPRECATION")
    private fun updatePageShown() {
        val shown = isPresenterAttached && userVisibleHint
        if (shown != isPageShown) {
            isPageShown = shown
            if (shown) {
                presenter.viewVisible()
            } else {
                presenter.viewHidden()
            }
        }
    }
}
