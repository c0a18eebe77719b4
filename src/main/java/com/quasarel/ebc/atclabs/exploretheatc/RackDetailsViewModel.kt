/*
 * Builds an observable rack for the details screen. It joins the rack preview and its assets, both
 * fetched by the same id and refresh flag, pads the assets to the rack height, and delivers
 * results on the main-thread scheduler.
 */
package com.quasarel.ebc.atclabs.exploretheatc

import com.quasarel.floorplanview.Rack
import com.quasarel.floorplanview.dto.RackAsset

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables

class RackDetailsViewModel(private val rackId: Int,
                           private val floorPlanRepository: FloorPlanRepository = FloorPlanRepositoryFactory.floorPlanRepository,
                           private val mainThread: Scheduler = AndroidSchedulers.mainThread()) {

    fun getRack(refresh: Boolean): Observable<Rack> {
        // combineLatest emits only after both sources have emitted, then again whenever either one
        // emits, rebuilding the rack from the latest pair.
        return Observables.combineLatest(
                    floorPlanRepository.fetchRackPreviewById(rackId, refresh),
                    floorPlanRepository.fetchRackAssetsById(rackId, refresh)
                ) { rackPreviewDetails, assets ->
                        Rack(
                                id = rackId,
                                name = rackPreviewDetails.name,
                                assets = assets.padToTotalUnits(rackPreviewDetails.units)
                        )
                    }
                .observeOn(mainThread)
    }

    // Fills the gaps between assets and up to the rack height with empty units, top unit first
    private fun List<RackAsset>.padToTotalUnits(totalSlots: Int): List<RackAsset> {
        val finishedList = mutableListOf<RackAsset>()
        // Assets must be ordered by position. Example: assets at 1 (2 units) and 5 with height 6
        // give [a1, e3, e4, a5, e6], which is reversed to [e6, a5, e4, e3, a1].
        var currentUnit = 1
        this.forEach { asset ->
            while (currentUnit < asset.rackPosition ?: 0) {
                finishedList.add(RackAsset.empty(currentUnit))
                currentUnit++
            }
            finishedList.add(asset)
            currentUnit += asset.rackUnits
        }
        for (unit in currentUnit..totalSlots) {
            finishedList.add(RackAsset.empty(unit))
        }

        return finishedList.reversed()
    }

}
