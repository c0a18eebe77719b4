/*
 * Fetches floor plans, rack previews and rack assets from the engagement service and keeps each
 * request as a cached Observable, so later subscribers replay the first response instead of
 * calling the service again. A refresh flag builds a new request and replaces the stored one, and
 * invalidate drops every cache. Work is subscribed on the io scheduler, and the per-id plan and
 * preview fetches deliver on the main thread.
 */
package com.quasarel.ebc.atclabs.exploretheatc

import com.quasarel.ebc.data.AbstractSessionInvalidationListener
import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.services.CustomerEngagementService
import com.quasarel.ebc.services.CustomerEngagementServiceFactory
import com.quasarel.floorplanview.dto.FloorPlanContainerDto
import com.quasarel.floorplanview.dto.FloorPlanDto
import com.quasarel.floorplanview.dto.RackAsset
import com.quasarel.floorplanview.dto.RackAssetDto
import com.quasarel.floorplanview.dto.RackPreviewDto
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FloorPlanRepository(
    private val service: CustomerEngagementService = CustomerEngagementServiceFactory.customerEngagementService,
    private val mainThread: Scheduler = AndroidSchedulers.mainThread(),
    private val ioThread: Scheduler = Schedulers.io(),
    sessionManager: SessionManager = SessionManagerContainer.sessionManager

) : AbstractSessionInvalidationListener(sessionManager) {

    /**
     * Holds one entry per request: each refresh appends a new one, and reads use the last.
     */
    private val floorPlansCache = mutableListOf<Observable<FloorPlanContainerDto>>()
    private val floorPlanByIdCache = mutableMapOf<String, Observable<FloorPlanDto>>()
    private val rackPreviewByIdCache = mutableMapOf<Int, Observable<RackPreviewDto>>()
    private val rackAssetsByIdCache = mutableMapOf<Int, Observable<List<RackAssetDto>>>()

    /**
     * Session-invalidation hook from the base listener, which is built with the session manager.
     * It clears all four caches so the next fetch of anything goes back to the service.
     */
    override fun invalidate() {
        floorPlansCache.clear()
        floorPlanByIdCache.clear()
        rackAssetsByIdCache.clear()
        rackPreviewByIdCache.clear()
    }

    fun fetchFloorPlans(refresh: Boolean): Observable<FloorPlanContainerDto> {
        val observable =
            if (floorPlansCache.isEmpty() || refresh) service.getFloorPlans().cache().apply { floorPlansCache.add(this) }
            else floorPlansCache.last()
        return observable.subscribeOn(ioThread)
    }

    fun fetchFloorPlanById(floorPlanId: String, refresh: Boolean): Observable<FloorPlanDto> {
        // Without refresh, this reuses the stored request for the id or creates and stores one;
        // with refresh, it always creates a new request and replaces the stored one.
        val observable =
            if (refresh) service.getFloorPlanById(floorPlanId).cache().apply { floorPlanByIdCache[floorPlanId] = this }
            else floorPlanByIdCache[floorPlanId] ?: service.getFloorPlanById(floorPlanId).cache().apply { floorPlanByIdCache[floorPlanId] = this }
        return observable.observeOn(mainThread).subscribeOn(ioThread)
    }

    fun fetchRackPreviewById(rackId: Int, refresh: Boolean): Observable<RackPreviewDto> {
        val observable =
            if (refresh) service.getRackPreviewByRackId(rackId).cache().apply { rackPreviewByIdCache[rackId] = this }
            else {
                rackPreviewByIdCache[rackId] ?: service.getRackPreviewByRackId(rackId).cache().apply {
                    rackPreviewByIdCache[rackId] = this
                }
            }
        return observable.observeOn(mainThread).subscribeOn(ioThread)
    }

    fun fetchRackAssetsById(rackId: Int, refresh: Boolean): Observable<List<RackAsset>> {
        val observable =
            if (refresh) service.getRackAssetsByRackId(rackId).cache().apply { rackAssetsByIdCache[rackId] = this }
            else {
                rackAssetsByIdCache[rackId] ?: service.getRackAssetsByRackId(rackId).cache().apply {
                    rackAssetsByIdCache[rackId] = this
                }
            }
        // The mapping runs for each subscription over the cached DTO list. For example, assets at
        // positions 5, null and 2 with 0, 1 and 2 units sort to null, 2, 5, since null sorts
        // first. Dropping the null position and then the zero-unit asset leaves only the one at
        // position 2.
        return observable.map { rackAssets ->
            rackAssets.map {
                RackAsset(
                    it.id,
                    it.rackSlotPosition,
                    it.model.image,
                    it.model.rackUnits,
                    it.model.name,
                    it.model.manufacturerName,
                    it.model.categoryName
                )
            }.sortedBy { it.rackPosition }.filter { it.rackPosition != null }.filter { it.rackUnits > 0 }
        }.subscribeOn(ioThread)
    }
}
