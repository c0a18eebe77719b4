/*
 * Loads a rack through RackDetailsViewModel and tracks which asset is selected, telling the view
 * when to render, highlight or clear it. When the view attaches it loads the rack, and refresh
 * reloads it; each result replaces the assets list and re-applies any existing selection once the
 * view has rebuilt its list. Back presses and repeated taps on an asset clear the selection before
 * the screen finishes.
 */
package com.quasarel.ebc.atclabs.exploretheatc

import com.quasarel.ebc.EbcPresenter
import com.quasarel.floorplanview.dto.EntityDto
import com.quasarel.floorplanview.dto.RackAsset

import io.reactivex.disposables.CompositeDisposable

/**
 * When the entity has no rack, the view model is given -1 as its rack id.
 */
class RackDetailsPresenter(private val entityDto: EntityDto, private val viewModel: RackDetailsViewModel = RackDetailsViewModel(entityDto.rack?.id?: -1)) : EbcPresenter<RackDetailsView>() {

    private val disposable = CompositeDisposable()
    internal var currentSelectedAsset: RackAsset? = null
    internal var assets = listOf<RackAsset>()

    override fun onViewAttached(firstAttach: Boolean) {
        super.onViewAttached(firstAttach)
        fetchRackDetails(false)
    }

    override fun refresh() {
        fetchRackDetails(true)
    }

    private fun fetchRackDetails(refresh: Boolean) {
        view?.showLoadingIndicator()
        // Previous subscriptions are dropped, so only the latest load can update the view.
        disposable.clear()
        disposable.add(
                viewModel.getRack(refresh)
                        .subscribe({ rack ->
                            assets = rack.assets
                            view?.setActionBarTitle(rack.name)
                            view?.hideLoadingIndicator()
                            view?.setRackAssets(assets, {
                                // Re-shows the asset that was selected before a reload, at its
                                // index in the new list.
                                currentSelectedAsset?.let { currentSelectedAsset ->
                                    val position = assets.indexOf(currentSelectedAsset)
                                    view?.showRackDetails(currentSelectedAsset, position)
                                }
                            })
                        },
                            { view?.handleError(it) })
        )
    }

    override fun onViewDetached() {
        super.onViewDetached()
        disposable.clear()
    }

    fun onBackPressed() {
        // The first back press closes an open asset's details; only a back press with nothing
        // selected finishes the screen.
        if (currentSelectedAsset == null) {
            view?.finishActivity()
        } else {
            assetDeselected()
        }
    }

    fun assetSelected(asset: RackAsset) {
        // Tapping the selected asset again toggles it off, and empty assets are ignored.
        if (asset == currentSelectedAsset) {
            assetDeselected()
        } else if (!asset.isEmpty()) {
            view?.showRackDetails(asset, assets.indexOf(asset))
            currentSelectedAsset = asset
        }
    }

    /**
     * Resets the highlighting, hides the panel, and forgets the selection, in that order.
     */
    fun assetDeselected() {
        view?.undimAssets()
        view?.deselectAssets()
        view?.hideRackAssets()
        currentSelectedAsset = null
    }
}
