/*
 * Adapts another IRequestObservables by mapping each data item through transform, while state,
 * refresh and invalidate pass straight to the input.
 */
package com.quasarel.ebc.request

import com.quasarel.ebc.request.state.RequestState
import io.reactivex.Observable

class TransformRequestObservables<Input, Output>(

        private val transform: (Input) -> Output,

        private val inputObservables: IRequestObservables<Input>

        ) : IRequestObservables<Output> {

    /**
     * Being a getter, each read builds a new mapped stream over the input.
     */
    override val dataObservable: Observable<Output>
        get() = inputObservables.dataObservable
                .flatMap {
                    Observable.just(transform(it))
                }

    override val stateObservable: Observable<RequestState>
        get() = inputObservables.stateObservable

    override fun refresh(force: Boolean) {
        inputObservables.refresh(force)
    }

    override fun invalidate() {
        inputObservables.invalidate()
    }

}
