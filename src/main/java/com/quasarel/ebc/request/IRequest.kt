/*
 * A chainable request contract: each callback registration and refresh returns the request itself,
 * and refresh forces by default.
 */
package com.quasarel.ebc.request

import com.quasarel.ebc.request.state.RequestState
import io.reactivex.Observable

interface IRequest<T> {
    val dataObservable: Observable<out T>
    fun refresh(force: Boolean = true): IRequest<T>
    fun onDataReceived(callback: (T) -> Unit): IRequest<T>
    fun onRequestStateChanged(callback: (RequestState) -> Unit): IRequest<T>
    fun clearSubscriptions()
}
