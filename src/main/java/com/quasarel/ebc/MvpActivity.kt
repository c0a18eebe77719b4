/*
 * Activity base that keeps one presenter across configuration changes: it hands the presenter back
 * as the retained instance, reuses it in onCreate, attaches itself in onPostCreate and detaches
 * when the window goes.
 */
package com.quasarel.ebc

import android.os.Bundle

abstract class MvpActivity<V : BaseView, P : EbcPresenter<V>> : EbcActivity() {

    protected lateinit var presenter: P

    abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        presenter = if (lastCustomNonConfigurationInstance != null) {
            lastCustomNonConfigurationInstance as P
        } else {
            createPresenter()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        presenter.attachView(this as V, savedInstanceState == null)
    }

    override fun onRetainCustomNonConfigurationInstance(): Any? {
        return presenter
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detachView()
    }
}
