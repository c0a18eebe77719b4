/**
 * Stand-in for the kotlin-android-extensions plugin's generated accessors (not served here):
 * the views of layout `activity_rack_details` by their ids, on an Activity.
 */
package kotlinx.android.synthetic.main.activity_rack_details

import android.app.Activity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.quasarel.ebc.R

/**
 * Looks the view up on every access, whereas the plugin caches it per activity; an absent id
 * throws here instead of giving null.
 */
val Activity.activity_rack_details: CoordinatorLayout
    get() = findViewById(R.id.activity_rack_details)

val Activity.toolbar_gradients: Toolbar
    get() = findViewById(R.id.toolbar_gradients)

val Activity.asset_scroll_view: ScrollView
    get() = findViewById(R.id.asset_scroll_view)

val Activity.asset_list: LinearLayout
    get() = findViewById(R.id.asset_list)

val Activity.layoutRackAssetDetails: LinearLayout
    get() = findViewById(R.id.layoutRackAssetDetails)

val Activity.modelDetail: TextView
    get() = findViewById(R.id.modelDetail)

val Activity.manufacturerDetail: TextView
    get() = findViewById(R.id.manufacturerDetail)

val Activity.heightDetail: TextView
    get() = findViewById(R.id.heightDetail)

val Activity.categoryDetail: TextView
    get() = findViewById(R.id.categoryDetail)
