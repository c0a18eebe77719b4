/*
 * Shows one rack asset as a row whose height scales with its rack units. setRackAsset picks one of
 * three states: an empty placeholder when there is no image URL, the loaded image, or an error
 * view naming the model when the load fails. After layout it then sizes the whole row from its own
 * width.
 */
package com.quasarel.ebc.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.quasarel.ebc.R
import com.quasarel.ebc.extensions.gone
import com.quasarel.ebc.extensions.invisible
import com.quasarel.ebc.extensions.visible
import com.quasarel.ebc.ui.loadImage
import com.quasarel.floorplanview.dto.RackAsset

import kotlin.math.max

class RackAssetView(context: Context) : RelativeLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.list_item_rack_asset, this)
    }

    fun setRackAsset(rackAsset: RackAsset) {
        // With no URL no load is started, and only the placeholder is visible.
        if (rackAsset.assetUrl == null) {
            findViewById<ImageView>(R.id.rack_asset_image).invisible()
            findViewById<CurrentlyEmptyView>(R.id.currently_empty_view).visible()
            findViewById<LinearLayout>(R.id.rack_asset_error_view).invisible()
        } else {
            findViewById<ImageView>(R.id.rack_asset_image).visible()
            findViewById<CurrentlyEmptyView>(R.id.currently_empty_view).invisible()
            findViewById<LinearLayout>(R.id.rack_asset_error_view).gone()
            // If the load fails, the handler swaps the image for the error view and fills in the
            // model name, so the row still says which asset it holds.
            findViewById<ImageView>(R.id.rack_asset_image)
                .loadImage(
                    rackAsset.assetUrl,
                    errorHandler = {
                        findViewById<ImageView>(R.id.rack_asset_image).invisible()
                        findViewById<CurrentlyEmptyView>(R.id.currently_empty_view).invisible()
                        findViewById<LinearLayout>(R.id.rack_asset_error_view).visible()
                        findViewById<TextView>(R.id.image_not_available_asset_name).text = rackAsset.modelName
                    }
                )
        }

        // The height depends on the laid-out width, so it is computed once the image view
        // has been laid out: one unit's height times the asset's rack units.
        findViewById<ImageView>(R.id.rack_asset_image).post {
            // Inside the posted lambda, width and layoutParams belong to this RackAssetView, not
            // to the image view.
            val viewGroupLayoutParams = layoutParams
            // This is the width AFTER RelativeLayout has been laid out.
            val imageHeight = (width / 10.88F).toInt()
            // The error view must fit as well, so take whichever is taller.
            val errorViewHeight = findViewById<LinearLayout>(R.id.rack_asset_error_view).height
            // For example, a 1088px-wide row gives 100px per unit. With a 120px error view, 120
            // wins, and a 2-unit asset gets 240px.
            val overallHeight = max(imageHeight, errorViewHeight)
            viewGroupLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            viewGroupLayoutParams.height = overallHeight * rackAsset.rackUnits
            // Assigning layoutParams back makes the view lay itself out again at the new height.
            layoutParams = viewGroupLayoutParams
        }
    }

    fun showBorder() {
        findViewById<View>(R.id.rack_asset_border).visible()
    }

    fun hideBorder() {
        // The border is gone rather than invisible, so it takes no space while hidden.
        findViewById<View>(R.id.rack_asset_border).gone()
    }
}
