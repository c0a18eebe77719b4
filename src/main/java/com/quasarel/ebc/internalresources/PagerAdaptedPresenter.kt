/*
 * Adds two abstract, argument-less hooks, viewVisible and viewHidden, to EbcPresenter for
 * subclasses to implement.
 */
package com.quasarel.ebc.internalresources

import com.quasarel.ebc.BaseView
import com.quasarel.ebc.EbcPresenter

abstract class PagerAdaptedPresenter<T : BaseView>: EbcPresenter<T>() {
    abstract fun viewVisible()
    abstract fun viewHidden()
}
