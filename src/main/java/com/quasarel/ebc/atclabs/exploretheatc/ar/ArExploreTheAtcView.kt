/*
 * Callbacks the presenter drives: loading text and indicator, rack progress as a whole percent,
 * start of AR setup with the plan, errors and the finished server room.
 */
package com.quasarel.ebc.atclabs.exploretheatc.ar

import com.quasarel.ebc.BaseView
import com.quasarel.floorplanview.dto.FloorPlanDto

interface ArExploreTheAtcView: BaseView {
    fun setRacksLoadingText()
    fun updateRackDetailsProgress(progress: Int)

    fun startArConfiguration(floorPlanDto: FloorPlanDto)

    fun showLoadingIndicator()
    fun hideLoadingIndicator()
    fun handleError(throwable: Throwable)

    fun readyForAr(serverRoom: ArServerRoom)
}
