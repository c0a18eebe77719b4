/*
 * Loads one floor plan through the shared repository whenever a view attaches, showing the loading
 * indicator until a result or an error arrives. It then hands the plan or an error message to the
 * view.
 */
package com.quasarel.ebc.atclabs.exploretheatc

import com.quasarel.ebc.EbcPresenter
import com.quasarel.ebc.R
import io.reactivex.disposables.CompositeDisposable

class FloorPlanPresenter(
    private val floorPlanId: String,
    private val floorPlanRepository: FloorPlanRepository = FloorPlanRepositoryFactory.floorPlanRepository
) : EbcPresenter<FloorPlanView>() {

    private val disposables = CompositeDisposable()

    override fun onViewAttached(firstAttach: Boolean) {
        super.onViewAttached(firstAttach)
        fetchFloorPlan(false)
    }

    fun refreshFloorPlan() {
        fetchFloorPlan(true)
    }

    private fun fetchFloorPlan(refresh: Boolean) {
        view?.showLoadingIndicator()
        // Clearing first drops any earlier subscription, so only the latest request's result
        // reaches the view; detaching clears it too.
        disposables.clear()
        disposables.add(floorPlanRepository.fetchFloorPlanById(floorPlanId, refresh).subscribe({
            view?.hideLoadingIndicator()
            view?.setFloorPlan(it)
        }, {
            view?.hideLoadingIndicator()
            view?.showError(R.string.floorplan_error)
        }))
    }

    override fun onViewDetached() {
        super.onViewDetached()
        disposables.clear()
    }
}
