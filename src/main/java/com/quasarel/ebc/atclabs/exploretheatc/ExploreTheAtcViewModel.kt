/*
 * Passes the refresh flag to the floor plan repository and delivers the results on the main
 * thread, so subscribers can update views directly.
 */
package com.quasarel.ebc.atclabs.exploretheatc

import com.quasarel.floorplanview.dto.FloorPlanContainerDto
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Both dependencies are constructor parameters with defaults, so other instances can be supplied
 * in their place.
 */
class ExploreTheAtcViewModel(
    private val floorPlanRepository: FloorPlanRepository = FloorPlanRepositoryFactory.floorPlanRepository,
    private val mainThread: Scheduler = AndroidSchedulers.mainThread()
) {

    fun getFloorPlans(refresh: Boolean): Observable<FloorPlanContainerDto> =
        floorPlanRepository.fetchFloorPlans(refresh)
            .observeOn(mainThread)
}
