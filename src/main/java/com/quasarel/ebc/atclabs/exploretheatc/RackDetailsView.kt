/*
 * Defines the screen operations that RackDetailsPresenter calls on RackDetailsActivity to render
 * the rack, select assets and close.
 */
package com.quasarel.ebc.atclabs.exploretheatc

import com.quasarel.ebc.request.RequestBaseView
import com.quasarel.floorplanview.dto.RackAsset

interface RackDetailsView : RequestBaseView {
    fun setActionBarTitle(title: String)
    /**
     * afterScrollRestore runs once the asset views are in place and the scroll position has been
     * restored.
     */
    fun setRackAssets(assets: List<RackAsset>, afterScrollRestore: () -> Unit)
    fun showRackDetails(asset: RackAsset, position: Int)
    fun hideRackAssets()
    fun deselectAssets()
    fun undimAssets()
    fun finishActivity()
}
