package com.quasarel.ebc.request.state

/**
 * The state of a request: not started, loading, succeeded, or failed in one of three ways.
 */
sealed class RequestState {

    object NotStartedState : RequestState()

    class LoadingState : RequestState()

    object SuccessState : RequestState()

    object NetworkErrorState : RequestState()

    object UnknownErrorState : RequestState()

    object UnauthorizedState : RequestState()

    /**
     * True for the three failure states.
     */
    fun isInError(): Boolean =
        this is NetworkErrorState || this is UnknownErrorState || this is UnauthorizedState
}
