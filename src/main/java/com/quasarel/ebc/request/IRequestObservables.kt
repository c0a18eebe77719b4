package com.quasarel.ebc.request

import com.quasarel.ebc.request.state.RequestState
import io.reactivex.Observable

/**
 * Supplies the data and state streams a Request subscribes to. refresh and invalidate drive what
 * those streams emit.
 */
interface IRequestObservables<T> {
    fun getDataObservable(): Observable<T>
    fun getStateObservable(): Observable<RequestState>
    fun refresh(force: Boolean)
    fun invalidate()
}
