package com.quasarel.ebc.baseviews

/**
 * Presenter of a custom view. It reaches the view only through its controller, which is set
 * while the view is attached to a window and null otherwise.
 */
abstract class BaseViewPresenter<C : BaseViewController> {

    private var controller: C? = null

    fun getController(): C? = controller

    protected open fun onViewAttached() {
    }

    protected open fun onViewDetached() {
    }

    fun attachView(controller: C) {
        this.controller = controller
        onViewAttached()
    }

    /**
     * onViewDetached runs before the controller is cleared, so hooks can still reach it.
     */
    fun detachView() {
        onViewDetached()
        controller = null
    }
}
