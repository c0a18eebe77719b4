/*
 * Presenter that drives one lazily built request. On each view attach it registers data and state
 * callbacks and refreshes, forwarding state changes to the view, and detaching clears the
 * request's subscriptions.
 */
package com.quasarel.ebc

import com.quasarel.ebc.request.IRequest
import com.quasarel.ebc.request.RequestBaseView
import com.quasarel.ebc.request.state.RequestState

abstract class RequestPresenter<T : RequestBaseView, D, R : IRequest<D>>(private val forceRefreshOnFirstAttach: Boolean = false) : EbcPresenter<T>() {
    open fun onRequestStateChanged(requestState: RequestState) {
        view?.handleRequestStateChange(requestState)
    }

    override fun onViewAttached(firstAttach: Boolean) {
        super.onViewAttached(firstAttach)
        theRequest.apply {
            onDataReceived { this@RequestPresenter.onDataReceived(it) }
            onRequestStateChanged { this@RequestPresenter.onRequestStateChanged(it) }
            // A forced refresh happens only on the first attach and only when the constructor flag
            // is set; otherwise refresh(false) is called.
            refresh(forceRefreshOnFirstAttach and firstAttach)
        }
    }

    override fun refresh() {
        theRequest.refresh(true)
    }

    override fun onViewDetached() {
        super.onViewDetached()
        theRequest.clearSubscriptions()
    }

    protected val theRequest: R by lazy { getRequest() }
    abstract fun getRequest(): R

    abstract fun onDataReceived(data: D)
}
