/*
 * Shows one rack's assets as a vertical list of clickable views, with a details panel for the
 * selected asset. The presenter drives the screen through RackDetailsView: it loads the rack,
 * hands the assets to setRackAssets, and calls showRackDetails or the deselect, undim and hide
 * methods as the selection changes. The scroll position survives recreation as a fraction that
 * onSaveInstanceState writes, onCreate reads, and scrollToSavedPosition applies once every asset
 * view has been posted. While an asset is selected, any user scroll clears the selection through a
 * one-shot scroll listener.
 */
package com.quasarel.ebc.atclabs.exploretheatc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.quasarel.ebc.R
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.analytics.AnalyticsScreen
import com.quasarel.ebc.analytics.ShowRackAsset
import com.quasarel.ebc.extensions.ViewUtil
import com.quasarel.ebc.extensions.formatHtml
import com.quasarel.ebc.extensions.gone
import com.quasarel.ebc.extensions.visible
import com.quasarel.ebc.request.RequestActivity
import com.quasarel.ebc.ui.view.RackAssetView
import com.quasarel.floorplanview.dto.EntityDto
import com.quasarel.floorplanview.dto.RackAsset

import kotlinx.android.synthetic.main.activity_rack_details.*

class RackDetailsActivity : RequestActivity<RackDetailsView, RackDetailsPresenter>(), RackDetailsView {

    companion object {
        const val ENTITY_DTO_KEY = "ENTITY_DTO_KEY"
        const val SCROLL_PERCENTAGE_KEY = "SCROLL_KEY"

        /**
         * Builds the launch intent; the EntityDto is required, because entityDto below
         * force-unwraps it when first read.
         */
        fun intentFor(context: Context, entityDto: EntityDto): Intent {
            val intent = Intent(context, RackDetailsActivity::class.java)
            intent.putExtra(ENTITY_DTO_KEY, entityDto)
            return intent
        }
    }

    // Holds the scroll fraction restored from a saved state; it is null on a fresh start, and it
    // is cleared after being applied once so later list rebuilds do not jump back to it.
    private var lastKnownScrollPercentage: Float? = null

    // It is lazy because the intent is only read when createPresenter or the analytics call first
    // needs it; a missing extra throws at that point.
    private val entityDto: EntityDto by lazy {
        intent.getParcelableExtra<EntityDto>(ENTITY_DTO_KEY)!!
    }

    override val screenName: AnalyticsScreen
        get() = AnalyticsScreen.RACK_DETAILS

    override fun createPresenter(): RackDetailsPresenter = RackDetailsPresenter(entityDto)

    override val coordinatorLayoutForSnackbar: CoordinatorLayout get() = activity_rack_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rack_details)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setActionBar("", toolbar_gradients, true)

        if (savedInstanceState != null) {
            // The fallback of 0f only matters if the bundle lacks the key; a restored value of 0f
            // scrolls to the top.
            lastKnownScrollPercentage = savedInstanceState.getFloat(SCROLL_PERCENTAGE_KEY, 0f)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The position is stored as scrollY divided by the list's right edge, and
        // scrollToSavedPosition multiplies back by the same value. For example, scrollY 600 with
        // right 1200 saves 0.5, and a new right of 1000 restores a scroll of 500.
        outState.putFloat(SCROLL_PERCENTAGE_KEY,
                (asset_scroll_view.scrollY.toFloat().div(asset_list.right)))
    }

    override fun setActionBarTitle(title: String) {
        setActionBar(title, toolbar_gradients, true)
    }

    override fun setRackAssets(assets: List<RackAsset>, afterScrollRestore: () -> Unit) {
        // Counts down the asset views still waiting on their first posted callback, so the scroll
        // restore and afterScrollRestore run only once, after the last one. With an empty list,
        // nothing is posted and neither runs.
        var viewsToFinish = assets.size

        assets.forEach { rackAsset ->
            val rackAssetView = RackAssetView(this)
            rackAssetView.setRackAsset(rackAsset)
            rackAssetView.setOnClickListener { presenter.assetSelected(rackAsset) }
            asset_list.addView(rackAssetView)

            // The callback runs after the view is queued into layout, so the restored scroll uses
            // the final list size.
            rackAssetView.post {
                viewsToFinish--
                if (viewsToFinish == 0) {
                    scrollToSavedPosition()
                    afterScrollRestore()
                }
            }
        }
    }

    override fun onUpPressed() {
        finishActivity()
    }

    override fun onBackPressed() {
        presenter.onBackPressed()
    }

    override fun finishActivity() {
        finish()
    }

    override fun showRackDetails(asset: RackAsset, position: Int) {
        AnalyticsFactory.analytics.log(ShowRackAsset(entityDto.id, entityDto.name, asset.id, asset.modelName))
        fillRackAssetDetails(asset)
        layoutRackAssetDetails.visible()

        // The update is deferred until the details panel has been made visible. This runs the
        // reset-then-select order afterwards: every view is undimmed and unbordered, then only the
        // chosen one is bordered and left opaque.
        layoutRackAssetDetails.post {
            undimAssets()
            deselectAssets()
            selectAsset(position)
            dimAssets(position)
        }
    }

    // Restores the scroll position saved as a fraction of the asset list size
    private fun scrollToSavedPosition() {
        asset_list.post({
            // This only acts when a value was restored in onCreate.
            lastKnownScrollPercentage?.let {
                asset_scroll_view.scrollTo(0, (it * asset_list.right).toInt())
                lastKnownScrollPercentage = null
            }
        })
    }


    private fun selectAsset(position: Int) {
        // The listener is detached so that the scroll made here to bring the asset into view does
        // not fire assetDeselected.
        asset_scroll_view.viewTreeObserver.removeOnScrollChangedListener(hideDetailsOnScroll)

        val selectedAssetView = asset_list.getChildAt(position) as RackAssetView

        val childTopScroll = selectedAssetView.top
        val childBottomScroll = selectedAssetView.bottom
        val currentTopScroll = asset_scroll_view.scrollY

        // The asset's top edge is above the visible area.
        val isAbove = currentTopScroll > childTopScroll
        // The visible height excludes the toolbar. For example, with a scroll view of height 1000,
        // a toolbar of 200 and scrollY 0, a child whose bottom is at 1100 lies below the visible
        // bottom of 800.
        val isBelow = asset_scroll_view.height - toolbar_gradients.height + currentTopScroll < childBottomScroll

        if (isAbove) {
            asset_scroll_view.scrollTo(0, childTopScroll)
        } else if (isBelow) {
            // Continuing that example, the offset is 1100 + 200 - 0 - 1000 = 300, which scrolls
            // just far enough to show the child's bottom edge above the toolbar band.
            val offset = (childBottomScroll + toolbar_gradients.height - currentTopScroll - asset_scroll_view.height)
            asset_scroll_view.scrollBy(0, offset)
        }

        selectedAssetView.showBorder()

        // The listener is re-attached in a posted callback, after the programmatic scroll above
        // has been dispatched, so only later scrolls clear the selection.
        asset_scroll_view.post {
            asset_scroll_view.viewTreeObserver.addOnScrollChangedListener(hideDetailsOnScroll)
        }
    }

    override fun hideRackAssets() {
        layoutRackAssetDetails.gone()
    }

    override fun deselectAssets() {
        (0 until asset_list.childCount)
                .map { asset_list.getChildAt(it) as RackAssetView }
                .forEach { it.hideBorder() }
    }

    // Every view except the one at position is set to half opacity.
    private fun dimAssets(position: Int) {
        (0 until asset_list.childCount)
                .filter { it != position }
                .forEach { asset_list.getChildAt(it).alpha = 0.5f }
    }

    override fun undimAssets() {
        (0 until asset_list.childCount).forEach { asset_list.getChildAt(it).alpha = ViewUtil.OPAQUE }
    }

    // A single shared instance, so the same reference can be removed and re-added by selectAsset.
    private val hideDetailsOnScroll = object : ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            presenter.assetDeselected()
            // The listener removes itself after the first scroll, so it fires at most once per
            // selection.
            asset_scroll_view.viewTreeObserver.removeOnScrollChangedListener(this)
        }
    }

    private fun fillRackAssetDetails(rackAsset: RackAsset) {
        with(rackAsset) {
            showIfHasContent(modelDetail, modelName, R.string.model_detail)
            showIfHasContent(manufacturerDetail, manufacturer, R.string.manufacturer_detail)
            heightDetail.text = getString(R.string.height_detail, rackUnits).formatHtml()
            showIfHasContent(categoryDetail, category, R.string.category_detail)
        }
    }

    // Hides the row when the value is null or blank; otherwise it fills the format string with the
    // value and renders it as HTML.
    private fun showIfHasContent(textView: TextView, data: String?, detailStringId: Int) {
        if (data.isNullOrBlank()) {
            textView.gone()
        } else {
            textView.text = getString(detailStringId, data).formatHtml()
            textView.visible()
        }
    }

    override fun unknownErrorStringId(): Int {
        return R.string.error_loading_rack_details
    }
}
