/*
 * Screen showing two pager tabs, data and goals, for one event whose id and name arrive as intent
 * extras built by intentFor. onCreate sets the layout and toolbar, fills the pager adapter with
 * one fragment per tab, then links tabs, pager and analytics logging. The icon indexes in
 * configureTabs rely on the order used in addTabs, data first and goals second.
 */
package com.quasarel.ebc.internalresources

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.tabs.TabLayout
import com.quasarel.ebc.EbcActivity
import com.quasarel.ebc.EbcPagerAdapter
import com.quasarel.ebc.R
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.analytics.AnalyticsScreen
import com.quasarel.ebc.analytics.ViewCustomerAnalytics
import com.quasarel.ebc.analytics.ViewGoalsAndObjectives
import com.quasarel.ebc.analytics.ViewInternalResourcesTab
import com.quasarel.ebc.internalresources.customerdata.CustomerDataFragment
import com.quasarel.ebc.internalresources.goals.GoalsAndObjectivesFragment
import com.quasarel.ebc.ui.AbstractOnTabSelectedListener
import com.quasarel.ebc.ui.view.NoSwipeViewPager
import kotlinx.android.synthetic.main.activity_internal_resources.*
import java.util.Locale

class InternalResourcesActivity : EbcActivity() {
    companion object {
        const val EVENT_ID_KEY = "EVENT_ID_KEY"
        const val EVENT_NAME_KEY = "EVENT_NAME_KEY"

        /**
         * Both extras must be set for any tab to appear, since addTabs returns early when either
         * is missing.
         */
        fun intentFor(context: Context, eventId: String, eventName: String) : Intent {
            val intent = Intent(context, InternalResourcesActivity::class.java)

            intent.putExtra(EVENT_ID_KEY, eventId)
            intent.putExtra(EVENT_NAME_KEY, eventName)

            return intent
        }
    }

    override val screenName = AnalyticsScreen.INTERNAL_RESOURCES

    override val coordinatorLayoutForSnackbar: CoordinatorLayout
        get() = findViewById(R.id.internalResourcesCoordinator)

    private val internalResourcesPagerAdapter : EbcPagerAdapter by lazy {
        EbcPagerAdapter(supportFragmentManager)
    }

    /**
     * Read from the intent on each access, and null when the extra was not supplied.
     */
    val eventId: String?
        get() {
            return intent.getStringExtra(EVENT_ID_KEY)
        }

    val eventName: String?
        get() {
            return intent.getStringExtra(EVENT_NAME_KEY)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_internal_resources)

        setActionBar(R.string.internal_resources, findViewById(R.id.toolbar_gradients))

        addTabs()
        configureTabs()
    }

    private fun addTabs() {
        // Without both values no fragments are added and the pager stays empty.
        val eventId = eventId ?: return
        val eventName = eventName ?: return

        internalResourcesPagerAdapter.addTabFragment(getString(R.string.data), CustomerDataFragment.newInstance(eventId, eventName))
        internalResourcesPagerAdapter.addTabFragment(getString(R.string.goals), GoalsAndObjectivesFragment.newInstance(eventId))
    }

    private fun configureTabs() {
        // Each selection logs the lower-cased tab title, then a per-tab event only when both
        // extras are present.
        tabLayout.addOnTabSelectedListener(object : AbstractOnTabSelectedListener() {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    val tabTitle = it.text.toString()

                    AnalyticsFactory.analytics.log(ViewInternalResourcesTab(tabTitle.toLowerCase(Locale.ROOT)))

                    val eventId = eventId ?: return@let
                    val eventName = eventName ?: return@let

                    // Titles are matched against the same string resources used in addTabs, so a
                    // title matching neither logs nothing further.
                    when (tabTitle) {
                        getString(R.string.data) -> AnalyticsFactory.analytics.log(ViewCustomerAnalytics(eventId, eventName))
                        getString(R.string.goals) -> AnalyticsFactory.analytics.log(ViewGoalsAndObjectives(eventId, eventName))
                    }
                }
            }
        })

        viewPager.adapter = internalResourcesPagerAdapter

        // Tabs are built from the adapter here, so icons can only be set after this call, and
        // getTabAt gives null when no tabs were added.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.getTabAt(0)?.setIcon(R.drawable.ic_data)
        tabLayout.getTabAt(1)?.setIcon(R.drawable.ic_goals)
    }
}
