/*
 * Gives views default error handling. handleError sorts a thrown error into logout, a network
 * message or a generic message, and handleRequestStateChange does the same for state values while
 * it toggles the loading indicator. The shown error is kept in currentError so that the next state
 * change closes it first.
 */
package com.quasarel.ebc.request

import com.quasarel.ebc.BaseView
import com.quasarel.ebc.network.isHttpError
import com.quasarel.ebc.network.isNetworkError
import com.quasarel.ebc.request.state.RequestState
import io.reactivex.exceptions.CompositeException
import java.io.Closeable
import java.io.IOException
import java.net.HttpURLConnection

/**
 * View that reacts to request state.
 *
 * The loading indicator displays while the request is loading, errors are shown
 * and an unauthorized state logs the user out.
 */
interface RequestBaseView : BaseView {
    fun showLoadingIndicator()
    fun hideLoadingIndicator()

    fun showNetworkError(): Closeable?
    fun showUnknownError(): Closeable?

    fun handleError(e: Throwable) {
        hideLoadingIndicator()
        // The order matters: a 401 logs out before the network check runs, and composite errors
        // are only examined when neither earlier case matches.
        when {
            e.isHttpError(HttpURLConnection.HTTP_UNAUTHORIZED) -> {
                logout()
            }
            e.isNetworkError() -> {
                currentError = showNetworkError()
            }
            // A CompositeException is judged by its inner exceptions rather than by itself.
            e is CompositeException -> {
                currentError = showCompositeError(e)
            }
            else -> {
                currentError = showUnknownError()
            }
        }
    }

    fun handleRequestStateChange(state: RequestState) {
        // The previous message is closed on every state, including loading, so a retry clears a
        // stale error.
        currentError?.close()
        if (state is RequestState.LoadingState) {
            showLoadingIndicator()
        } else {
            hideLoadingIndicator()
            when (state) {
                is RequestState.NetworkErrorState -> {
                    currentError = showNetworkError()
                }
                is RequestState.UnknownErrorState -> {
                    currentError = showUnknownError()
                }
                is RequestState.UnauthorizedState -> {
                    logout()
                }
                else -> {}
            }
        }
    }

    /**
     * Network errors take precedence: a composite holding one parse error and one network error
     * shows the network message.
     */
    private fun showCompositeError(e: CompositeException): Closeable? {
        e.exceptions.forEach { ex ->
            if (ex.isNetworkError()) {
                return showNetworkError()
            }
        }

        return showUnknownError()
    }

    var currentError: Closeable?

    @Throws(IOException::class)
    fun closeError() {
        currentError?.close()
    }
}
