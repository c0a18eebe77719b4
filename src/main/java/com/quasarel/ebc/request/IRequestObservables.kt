/*
 * The source side of a request: separate data and state streams, with refresh and invalidate
 * controls.
 */
package com.quasarel.ebc.request

import com.quasarel.ebc.request.state.RequestState
import io.reactivex.Observable

interface IRequestObservables<T> {
    val dataObservable: Observable<T>
    val stateObservable: Observable<RequestState>
    fun refresh(force: Boolean)
    fun invalidate()
}
