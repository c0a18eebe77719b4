/*
 * Shows one floor plan. The fragment is created with a floor plan id in its arguments and passes
 * that id to its presenter. The presenter calls back through the FloorPlanView methods to show or
 * hide the shared loading indicator, deliver the plan or report an error. A delivered plan is
 * drawn by the floor plan widget, and tapping an unrestricted rack logs an analytics event and
 * opens the rack details screen.
 */
package com.quasarel.ebc.atclabs.exploretheatc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.quasarel.ebc.MvpFragment
import com.quasarel.ebc.R
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.analytics.AnalyticsScreen
import com.quasarel.ebc.analytics.ViewRackDetails
import com.quasarel.ebc.request.SharedIndicatorBaseView
import com.quasarel.ebc.ui.view.SharedLoadingIndicator
import com.quasarel.floorplanview.dto.FloorPlanDto

class FloorPlanFragment : MvpFragment<FloorPlanView, FloorPlanPresenter>(), FloorPlanView {

    override val screenName: AnalyticsScreen?
        get() = null

    override val coordinatorLayoutForSnackbar: CoordinatorLayout
        get() = requireView().findViewById(R.id.floor_plan_coordinator)

    /**
     * The indicator registers with the host activity's shared indicator on first use, so show and
     * hide must only run once the fragment is attached to an activity that implements
     * SharedIndicatorBaseView, or the cast throws.
     */
    private val indicator: SharedLoadingIndicator.Indicator by lazy {
        (activity as SharedIndicatorBaseView).sharedLoadingIndicator.register()
    }

    override fun createPresenter(): FloorPlanPresenter =
        FloorPlanPresenter(arguments?.getString(FLOOR_PLAN_ID_KEY).toString())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_floor_plan, container, false)
    }

    override fun setFloorPlan(floorPlanDto: FloorPlanDto) {
        // Drawing is posted to the widget's message queue so that it runs after pending layout,
        // while the click action below is attached at once.
        requireView().findViewById<com.quasarel.floorplanview.FloorPlanView>(R.id.floor_plan_view).post {
            requireView().findViewById<com.quasarel.floorplanview.FloorPlanView>(R.id.floor_plan_view).setFloorPlan(floorPlanDto)
        }
        requireView().findViewById<com.quasarel.floorplanview.FloorPlanView>(R.id.floor_plan_view).setOnRackClickedAction { entity ->
            // Racks inside a restricted region cannot be opened
            val rackRestricted = floorPlanDto.floorPlanRegions?.firstOrNull { it.floorPlanEntities.contains(entity) }?.restricted ?: false
            // A rack counts as restricted only if the first region listing it has restricted set.
            // With no regions, or no region listing it, the click goes ahead.
            if (!rackRestricted) {
                val rackId = entity.rack?.id ?: -1
                val rackName = entity.rack?.name ?: "rackName"

                AnalyticsFactory.analytics.log(
                    ViewRackDetails(rackId, rackName)
                )

                startActivity(RackDetailsActivity.intentFor(requireActivity(), entity))
            }
        }
    }

    override fun showError(@StringRes stringId: Int) {
        // The retry action calls refreshFloorPlan, which builds a new request instead of replaying
        // the cached one.
        showFailure(getString(stringId), requireView().findViewById(R.id.floor_plan_coordinator), { presenter.refreshFloorPlan() }, false)
    }

    override fun showLoadingIndicator() {
        indicator.show()
    }

    override fun hideLoadingIndicator() {
        indicator.hide()
    }

    companion object {
        const val FLOOR_PLAN_ID_KEY = "FLOOR_PLAN_ID_KEY"

        fun createInstance(floorPlanId: String): FloorPlanFragment {
            return FloorPlanFragment().apply {
                arguments = Bundle().apply {
                    putString(FLOOR_PLAN_ID_KEY, floorPlanId)
                }
            }
        }
    }
}
