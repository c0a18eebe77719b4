package com.quasarel.ebc.atclabs.exploretheatc

import androidx.annotation.StringRes
import com.quasarel.ebc.BaseView
import com.quasarel.floorplanview.dto.FloorPlanDto

/**
 * The presenter wraps each fetch in showLoadingIndicator and hideLoadingIndicator, hiding on both
 * success and failure.
 */
interface FloorPlanView : BaseView {

    fun setFloorPlan(floorPlanDto: FloorPlanDto)

    /**
     * stringId is a string resource id, not text.
     */
    fun showError(@StringRes stringId: Int)

    fun showLoadingIndicator()

    fun hideLoadingIndicator()
}
