/*
 * Android fragment base that shows request loading and error feedback: it hands error and state
 * handling to the RequestBaseView defaults, toggles a loadingIndicator frame in its own view, and
 * shows failures with a retry that asks the presenter to refresh.
 */
package com.quasarel.ebc.request

import android.view.View
import android.widget.FrameLayout
import com.quasarel.ebc.EbcPresenter
import com.quasarel.ebc.MvpFragment
import com.quasarel.ebc.R
import com.quasarel.ebc.request.state.RequestState
import java.io.Closeable

abstract class RequestFragment<V : RequestBaseView, P : EbcPresenter<V>> : MvpFragment<V, P>(), RequestBaseView {

    override var currentError: Closeable? = null

    override fun closeError() = super<RequestBaseView>.closeError()

    override fun handleError(e: Throwable) = super<RequestBaseView>.handleError(e)

    override fun handleRequestStateChange(state: RequestState) = super<RequestBaseView>.handleRequestStateChange(state)

    /**
     * Needs the fragment's view to exist, so call it only after the view is created; a layout
     * without loadingIndicator is skipped.
     */
    override fun showLoadingIndicator() {
        view!!.findViewById<FrameLayout?>(R.id.loadingIndicator)?.visibility = View.VISIBLE
    }

    override fun hideLoadingIndicator() {
        view!!.findViewById<FrameLayout?>(R.id.loadingIndicator)?.visibility = View.GONE
    }

    override fun showUnknownError() = showError(unknownErrorStringId())

    override fun showNetworkError() = showError(R.string.network_unavailable)

    /**
     * The retry action calls presenter.refresh().
     */
    protected fun showError(stringId: Int) = showFailure(getString(stringId), coordinatorLayoutForSnackbar, {
        presenter.refresh()
    })

    /**
     * Subclasses override this to change the message for unknown errors.
     */
    open fun unknownErrorStringId() = R.string.unknown_error

}
