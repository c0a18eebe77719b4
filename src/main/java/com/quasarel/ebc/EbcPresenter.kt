/*
 * Base presenter that holds a nullable view between attachView and detachView, running the
 * subclass hook after setting the view and before clearing it.
 */
package com.quasarel.ebc

abstract class EbcPresenter<T : BaseView> {

    var view: T? = null

    protected open fun onViewAttached(firstAttach: Boolean) {
    }

    open fun refresh() {
    }

    protected open fun onViewDetached() {
    }

    fun attachView(view: T, firstAttach: Boolean) {
        this.view = view
        onViewAttached(firstAttach)
    }

    fun detachView() {
        onViewDetached()
        view = null
    }

}
