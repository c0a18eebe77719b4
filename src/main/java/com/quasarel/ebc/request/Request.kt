/*
 * Wraps an IRequestObservables so that views can register callbacks that run on the main
 * scheduler, chaining the calls. Every callback subscription goes into one CompositeDisposable.
 * refresh only forwards to the source.
 */
package com.quasarel.ebc.request

import com.quasarel.ebc.request.state.RequestState
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class Request<T>(
    private val mainScheduler: Scheduler,
    private val observables: IRequestObservables<T>
) : IRequest<T> {

    private val compositeDisposable = CompositeDisposable()

    override fun clearSubscriptions() {
        // clear disposes the held subscriptions but leaves the container usable, so callbacks can
        // be registered again afterwards.
        compositeDisposable.clear()
    }

    /**
     * This returns the raw source stream without switching to the main scheduler, so direct
     * subscribers get emissions on the source's thread.
     */
    override val dataObservable: Observable<out T> get() {
        return observables.dataObservable
    }

    override fun refresh(force: Boolean): IRequest<T> {
        observables.refresh(force)
        return this
    }

    override fun onDataReceived(callback: (T) -> Unit): IRequest<T> {
        // Each call adds a new subscription, so registering twice makes the callback run twice per
        // item.
        compositeDisposable.add(subscribeToData { callback.invoke(it) })
        return this
    }

    override fun onRequestStateChanged(callback: (RequestState) -> Unit): IRequest<T> {
        compositeDisposable.add(subscribeToRequestState { callback.invoke(it) })
        return this
    }

    private fun subscribeToData(callback: (T) -> Unit): Disposable {
        return observables.dataObservable
            .observeOn(mainScheduler)
            .subscribe {
                callback.invoke(it)
            }
    }

    private fun subscribeToRequestState(callback: (RequestState) -> Unit): Disposable {
        return observables.stateObservable
            .observeOn(mainScheduler)
            .subscribe {
                callback.invoke(it)
            }
    }
}
