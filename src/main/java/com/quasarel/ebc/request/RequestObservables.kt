/*
 * Wraps a request function as cached data and state streams. refresh runs the request on the IO
 * scheduler, pushes each value into a data subject that replays the latest one, and maps errors to
 * a RequestState after reporting them to analytics. invalidate only marks the data dirty, so the
 * next refresh reruns the request.
 */
package com.quasarel.ebc.request

import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.network.isHttpError
import com.quasarel.ebc.network.isNetworkError
import com.quasarel.ebc.request.state.RequestState
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.net.HttpURLConnection

class RequestObservables<T>(

        private val refreshFunction: () -> Observable<T>,

        private val ioScheduler: Scheduler = Schedulers.io(),

        private val analyticsKey: Analytics.Key = Analytics.Key.UNKNOWN_REQUEST_ERROR,

        private val analytics: Analytics = AnalyticsFactory.analytics,

        private val invalidationFunction: () -> Unit = {}
        ) : IRequestObservables<T> {

    // Set by invalidate and cleared when a refresh actually starts.
    private var dirty = false

    private var refreshSubscription: Disposable? = null

    private val dataSubject = BehaviorSubject.create<T>()

    override val dataObservable: Observable<T> = dataSubject.subscribeOn(ioScheduler)

    private val stateSubject = BehaviorSubject.createDefault<RequestState>(RequestState.NotStartedState)

    override val stateObservable: Observable<RequestState> = stateSubject.subscribeOn(ioScheduler)

    // The setter also emits to stateSubject, so observers see every change.
    var currentState: RequestState = RequestState.NotStartedState
        private set(value) {
            field = value
            stateSubject.onNext(value)
        }

    override fun refresh(force: Boolean) {
        if (force || dirty) {
            invalidationFunction()
        }

        // stateSubject starts at NotStartedState, so the first refresh always runs; later calls
        // with force and dirty both false do nothing, even after an error.
        if (stateSubject.value is RequestState.NotStartedState || force || dirty) {
            dirty = false
            currentState = RequestState.LoadingState()

            // Disposing the earlier request stops its results from reaching the subjects.
            refreshSubscription?.dispose()
            refreshSubscription = refreshFunction.invoke()
                    .subscribeOn(ioScheduler)
                    .subscribe({
                        dataSubject.onNext(it!!)
                        currentState = RequestState.SuccessState
                    }, {
                        analytics.handledError(analyticsKey, it)

                        // Checks run in order, so an HTTP 401 wins over network classification; a
                        // CompositeException holding a network error maps to NetworkErrorState.
                        currentState = when {
                            it.isHttpError(HttpURLConnection.HTTP_UNAUTHORIZED) -> RequestState.UnauthorizedState
                            it.isNetworkError() -> RequestState.NetworkErrorState
                            it is CompositeException -> getErrorState(it)
                            else -> RequestState.UnknownErrorState
                        }
                    })
        }
    }

    // Returns NetworkErrorState if any inner exception is a network error, otherwise
    // UnknownErrorState, including for an empty list.
    private fun getErrorState(compositeException: CompositeException): RequestState {
        compositeException.exceptions.forEach {
            if (it.isNetworkError()) {
                return RequestState.NetworkErrorState
            }
        }
        return RequestState.UnknownErrorState
    }

    override fun invalidate() {
        dirty = true
    }

    fun isInError() = currentState.isInError()

}
