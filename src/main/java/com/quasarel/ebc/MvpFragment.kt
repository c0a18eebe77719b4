/*
 * Fragment base that builds its presenter lazily, retains the fragment instance, attaches itself
 * as the view on every resume and detaches on every pause.
 */
package com.quasarel.ebc

import android.os.Bundle
import android.view.animation.Animation

abstract class MvpFragment<V : BaseView, P : EbcPresenter<V>> : EbcFragment() {

    abstract fun createPresenter(): P

    private var firstLaunch = true

    protected val presenter: P by lazy { createPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        // This flag is true only without saved state, and it is cleared after the first resume, so
        // later attaches pass false.
        firstLaunch = savedInstanceState == null
    }

    override fun onResume() {
        super.onResume()
        @Suppress("UNCHECKED_CAST")
        presenter.attachView(this as V, firstLaunch)
        firstLaunch = false
    }

    override fun onPause() {
        super.onPause()
        presenter.detachView()
    }

    private var previousAnimation: Int = 0

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? =
            if (isPreviousAnimationRequestedAgain(nextAnim))
                object : Animation() {}
            else {
                previousAnimation = nextAnim
                super.onCreateAnimation(transit, enter, nextAnim)
            }

    private fun isPreviousAnimationRequestedAgain(nextAnim: Int): Boolean {
        return nextAnim == previousAnimation
    }
}
