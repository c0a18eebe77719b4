/*
 * The calls the presenter makes: toggling the loading indicator, delivering floor plans, and
 * reporting errors as string resource ids.
 */
package com.quasarel.ebc.atclabs.exploretheatc

import com.quasarel.ebc.request.SharedIndicatorBaseView
import com.quasarel.floorplanview.dto.FloorPlanDto

interface ExploreTheAtcView : SharedIndicatorBaseView {
    fun showError(stringId: Int)
    fun setFloorPlans(floorPlans: List<FloorPlanDto>)
    fun showLoadingIndicator()
    fun hideLoadingIndicator()
}
