package com.quasarel.ebc.ui

import com.google.android.material.tabs.TabLayout

/**
 * A [TabLayout.OnTabSelectedListener] whose callbacks do nothing, so callers override only the
 * ones they need.
 */
abstract class AbstractOnTabSelectedListener : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {}

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
