package com.quasarel.ebc.request

import android.view.View
import android.widget.FrameLayout
import com.quasarel.ebc.EbcPresenter
import com.quasarel.ebc.MvpActivity
import com.quasarel.ebc.R
import com.quasarel.ebc.request.state.RequestState
import java.io.Closeable

/**
 * Activity base class for views that react to request state.
 *
 * The loading indicator displays while the request is loading. Errors are handled
 * and displayed in the snackbar on the current activity.
 */
abstract class RequestActivity<V : RequestBaseView, P : EbcPresenter<V>> :
    MvpActivity<V, P>(), RequestBaseView {

    /**
     * Closeable for the error snackbar on screen. handleRequestStateChange closes it on the next
     * state.
     */
    override var currentError: Closeable? = null

    /**
     * The safe call skips layouts without a loadingIndicator view.
     */
    override fun showLoadingIndicator() {
        findViewById<FrameLayout>(R.id.loadingIndicator)?.visibility = View.VISIBLE
    }

    override fun hideLoadingIndicator() {
        findViewById<FrameLayout>(R.id.loadingIndicator)?.visibility = View.GONE
    }

    override fun showNetworkError(): Closeable? {
        return showError(R.string.network_unavailable)
    }

    override fun showUnknownError(): Closeable? {
        return showError(unknownErrorStringId())
    }

    /**
     * The snackbar action calls presenter.refresh() to retry. With canDismiss false by default, the
     * error stays until it is closed.
     */
    protected open fun showError(stringId: Int, canDismiss: Boolean = false): Closeable? {
        return showFailure(
            getString(stringId),
            coordinatorLayoutForSnackbar,
            { _: View -> presenter.refresh() },
            canDismiss
        )
    }

    /**
     * Override to give a screen its own message for unknown errors.
     */
    open fun unknownErrorStringId(): Int {
        return R.string.unknown_error
    }
}
