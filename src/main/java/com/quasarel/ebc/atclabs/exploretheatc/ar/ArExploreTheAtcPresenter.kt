/*
 * Loads a floor plan through the repository, then loads details for each of its racks, copies
 * their assets onto the plan's own rack entries and asks the view to start AR setup once all racks
 * have arrived. Calls to the view go through a nullable reference, so nothing is shown before
 * attachView or after detachView. The plan fetch and the merged rack-detail stream share one
 * CompositeDisposable, and a new fetch or detachView clears it. After the view has built its
 * scene, materialsConstructed hides the loader and passes the server room back.
 */
package com.quasarel.ebc.atclabs.exploretheatc.ar

import com.quasarel.ebc.atclabs.exploretheatc.FloorPlanRepository
import com.quasarel.ebc.atclabs.exploretheatc.FloorPlanRepositoryFactory
import com.quasarel.ebc.atclabs.exploretheatc.RackDetailsViewModelFactory
import com.quasarel.floorplanview.Rack
import com.quasarel.floorplanview.dto.EntityDto
import com.quasarel.floorplanview.dto.FloorPlanDto
import com.quasarel.floorplanview.dto.RackDto
import com.quasarel.floorplanview.dto.RegionDto
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class ArExploreTheAtcPresenter(
        private val floorPlanRepository: FloorPlanRepository = FloorPlanRepositoryFactory.floorPlanRepository,
        private val subscriptions: CompositeDisposable = CompositeDisposable(),
        private val rackDetailsViewModelFactory: RackDetailsViewModelFactory = RackDetailsViewModelFactory()
        ) {

    /**
     * Set only when plan data arrives, so reading it before the first successful fetch throws
     * UninitializedPropertyAccessException.
     */
    lateinit var floorPlan: FloorPlanDto
    private var view: ArExploreTheAtcView? = null
    private var floorPlanId: String = ""

    fun attachView(view: ArExploreTheAtcView?) {
        this.view = view
    }

    fun getFloorPlanLayout(id: String, refresh: Boolean = true) {
        floorPlanId = id
        view?.showLoadingIndicator()
        view?.setRacksLoadingText()
        // Disposes any earlier plan fetch and rack stream, so results for a previous id cannot
        // reach the view.
        subscriptions.clear()
        subscriptions.add(
            floorPlanRepository.fetchFloorPlanById(floorPlanId, refresh)
                .subscribe(::onFloorPlanData, ::onFloorPlanError)
        )
    }

    private fun onFloorPlanData(floorPlanDto: FloorPlanDto) {
        var totalRacks = 0
        var racksLoaded = 0
        // Holds one entry per entity: entities without a rack add null, which is filtered out
        // before merging.
        val racks = mutableListOf<Observable<Rack>?>()
        floorPlan = floorPlanDto
        floorPlan.floorPlanRegions?.forEach { region: RegionDto ->
            racks.addAll(region.floorPlanEntities.map { entity: EntityDto ->
                val rackDto: RackDto? = entity.rack
                rackDto?.let {
                    totalRacks++
                    // A rack whose details fail to load is still shown, without assets
                    rackDetailsViewModelFactory
                            .build(rackDto.id)
                            .getRack(false)
                            .onErrorReturn { Rack(rackDto.id, rackDto.name, emptyList()) }
                }
            })
        }
        // A plan without racks has no rack details to wait for.
        if (totalRacks == 0) view?.startArConfiguration(floorPlanDto)
        // Each arriving rack raises racksLoaded. With 4 racks, progress goes 25, 50, 75, 100, and
        // start fires at 4 of 4. With no racks, the merge of an empty list emits nothing, so start
        // is not called a second time.
        subscriptions.add(Observable
                .merge(racks.filterNotNull())
                .subscribe { rackFromApi: Rack ->
                    floorPlanDto.floorPlanRegions?.forEach { region: RegionDto ->
                        region
                            .floorPlanEntities
                            .find { entity: EntityDto ->
                                entity.rack?.id == rackFromApi.id
                            }?.rack?.let { rackDto: RackDto ->
                                racksLoaded++

                                view?.updateRackDetailsProgress(
                                    ((racksLoaded.toFloat() / totalRacks.toFloat()) * 100).toInt()
                                )
                                // Writes onto the rack object inside floorPlanDto, which is the
                                // plan that startArConfiguration receives.
                                rackDto.assets = rackFromApi.assets
                                if (racksLoaded == totalRacks) view?.startArConfiguration(floorPlanDto)
                            }
                    }
                })
    }

    /**
     * Only a failed plan fetch ends here, because rack-detail errors were already replaced by a
     * rack with no assets.
     */
    private fun onFloorPlanError(throwable: Throwable) {
        view?.hideLoadingIndicator()
        view?.handleError(throwable)
    }

    fun materialsConstructed(serverRoom: ArServerRoom) {
        view?.hideLoadingIndicator()
        view?.readyForAr(serverRoom)
    }

    fun detachView() {
        this.view = null
        // clear(), unlike dispose(), leaves the container usable, so a later getFloorPlanLayout
        // can add subscriptions again.
        subscriptions.clear()
    }
}
