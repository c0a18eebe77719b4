/*
 * Fetches floor plans through the view model when the view attaches, and again with refresh forced
 * on request. It sorts them by name with localized ordering and hands them to the view. The
 * loading indicator is shown before each fetch and hidden on success and on failure.
 */
package com.quasarel.ebc.atclabs.exploretheatc

import com.quasarel.ebc.EbcPresenter
import com.quasarel.ebc.R
import com.quasarel.ebc.extensions.localizedStringSort
import io.reactivex.disposables.CompositeDisposable

class ExploreTheAtcPresenter(
    private val viewModel: ExploreTheAtcViewModel = ExploreTheAtcViewModel()
) : EbcPresenter<ExploreTheAtcView>() {
    private val disposable = CompositeDisposable()

    override fun onViewAttached(firstAttach: Boolean) {
        super.onViewAttached(firstAttach)
        fetchFloorPlans(refresh = false)
    }

    fun refreshFloorPlans() {
        fetchFloorPlans(refresh = true)
    }

    private fun fetchFloorPlans(refresh: Boolean) {
        view?.showLoadingIndicator()
        // Dropping the earlier subscription means only the latest request can reach the view;
        // detaching clears it the same way.
        disposable.clear()
        disposable.add(
            viewModel.getFloorPlans(refresh).subscribe({
                view?.hideLoadingIndicator()
                val localizedSortedFloorPlans = it.data.localizedStringSort { floorPlanDto -> floorPlanDto.name }
                view?.setFloorPlans(localizedSortedFloorPlans)
            }, {
                view?.hideLoadingIndicator()
                view?.showError(R.string.floorplan_error)
            })
        )
    }

    override fun onViewDetached() {
        super.onViewDetached()
        disposable.clear()
    }
}
