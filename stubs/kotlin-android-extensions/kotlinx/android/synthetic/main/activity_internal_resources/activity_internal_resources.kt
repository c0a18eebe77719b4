/**
 * Stand-in for the kotlin-android-extensions plugin's generated accessors (not served here):
 * the views of layout `activity_internal_resources` by their ids, on an Activity.
 */
package kotlinx.android.synthetic.main.activity_internal_resources

import android.app.Activity
import com.google.android.material.tabs.TabLayout
import com.quasarel.ebc.R
import com.quasarel.ebc.ui.view.NoSwipeViewPager

val Activity.tabLayout: TabLayout
    get() = findViewById(R.id.tabLayout)

val Activity.viewPager: NoSwipeViewPager
    get() = findViewById(R.id.viewPager)
