/*
 * Shows floor plans as tabs in a non-swipeable pager, with one fragment per plan, and offers an AR
 * mode menu item when ARCore reports support. The presenter delivers the plan list through
 * setFloorPlans, which fills the tab adapter and reselects the tab kept across recreation. The tab
 * listener keeps currentFloorPlan in step by matching tab titles against plan names. The AR item
 * starts the AR activity for that plan, first asking for consent on a metered network unless the
 * user already agreed for that plan id. Failures show a persistent message whose retry calls the
 * presenter's refreshFloorPlans.
 */
package com.quasarel.ebc.atclabs.exploretheatc

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.net.ConnectivityManagerCompat
import com.google.android.material.tabs.TabLayout
import com.google.ar.core.ArCoreApk
import com.quasarel.ebc.EbcPagerAdapter
import com.quasarel.ebc.MvpActivity
import com.quasarel.ebc.R
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.analytics.AnalyticsScreen
import com.quasarel.ebc.analytics.ViewFloorPlanTab
import com.quasarel.ebc.atclabs.exploretheatc.ar.ArExploreTheAtcActivity
import com.quasarel.ebc.ui.view.NoSwipeViewPager
import com.quasarel.ebc.ui.view.SharedLoadingIndicator
import com.quasarel.floorplanview.dto.FloorPlanDto
import java.util.Locale

class ExploreTheAtcActivity : MvpActivity<ExploreTheAtcView, ExploreTheAtcPresenter>(), ExploreTheAtcView {

    companion object {
        /**
         * Name of the SharedPreferences file that holds the per-plan answers to the cellular data
         * warning.
         */
        const val EXPLORE_THE_ATC_PREFERENCES = "EXPLORE_THE_ATC_PREFERENCES"
        /**
         * Prefix only; the plan id is appended, so plan 7 is stored under
         * "AR_DATA_WARNING_CONFIRMATION_KEY-7" and each plan is confirmed separately.
         */
        const val AR_DATA_WARNING_CONFIRMATION_KEY = "AR_DATA_WARNING_CONFIRMATION_KEY"
    }

    /**
     * Built lazily so the findViewById calls run only on first use, after setContentView has
     * inflated the layout.
     */
    override val sharedLoadingIndicator: SharedLoadingIndicator by lazy {
        SharedLoadingIndicator(
            findViewById<FrameLayout>(R.id.loadingIndicator),
            findViewById(R.id.blockingFrame)
        )
    }

    override val screenName = AnalyticsScreen.EXPLORE_THE_ATC_FLOORPLAN

    override fun createPresenter(): ExploreTheAtcPresenter = ExploreTheAtcPresenter()

    /**
     * The registration with the shared indicator happens on the first show or hide, then is
     * reused.
     */
    private val indicator by lazy { sharedLoadingIndicator.register() }
    private val tabAdapter by lazy {
        EbcPagerAdapter(
            supportFragmentManager
        )
    }
    /**
     * Plan of the selected tab; while it is null, tapping AR mode is consumed and does nothing.
     */
    private var currentFloorPlan: FloorPlanDto? = null
    private val selectedTabKey = "SELECTED_TAB_INDEX_KEY"
    /**
     * Tab index restored from saved state; it defaults to 0, so a fresh start selects the first
     * tab.
     */
    private var savedInstanceSelectedTab = 0
    /**
     * Latest list from the presenter, used to map a selected tab's title back to its plan.
     */
    private var floorPlans = listOf<FloorPlanDto>()

    override val coordinatorLayoutForSnackbar: CoordinatorLayout
        get() = findViewById(R.id.explore_the_atc_coordinator)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explore_the_atc)
        setActionBar(
            title = R.string.explore_the_atc,
            toolbar = findViewById(R.id.toolbar_gradients),
            displayUp = true,
            menuLayout = R.menu.menu_ar_mode
        )
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setupTabLayout()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The base class handles the menu first, and its result is returned unchanged; the AR
        // item's visibility is adjusted afterwards.
        val onCreateOptionsMenu = super.onCreateOptionsMenu(menu)
        maybeEnableArButton(menu)
        return onCreateOptionsMenu
    }

    private fun maybeEnableArButton(menu: Menu) {
        // The ARCore availability check can return a transient answer while it is still checking.
        val availability = ArCoreApk.getInstance().checkAvailability(this)
        // A transient answer is not "supported", so the item stays hidden and the check repeats on
        // the main thread until the answer settles.
        if (availability.isTransient) {
            // Re-query at 200ms intervals.
            Handler().postDelayed({ maybeEnableArButton(menu) }, 200)
        }
        menu.findItem(R.id.arMode).isVisible = availability.isSupported
    }

    private fun setupTabLayout() {
        findViewById<TabLayout>(R.id.floor_plan_tabs)
            .setupWithViewPager(findViewById<NoSwipeViewPager>(R.id.floor_plan_view_pager))
        findViewById<NoSwipeViewPager>(R.id.floor_plan_view_pager).adapter = tabAdapter
        findViewById<TabLayout>(R.id.floor_plan_tabs).addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {}

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabSelected(tab: TabLayout.Tab) {
                    // The tab text is lowercased with Locale.ROOT, so the logged value is the same
                    // on every device locale.
                    AnalyticsFactory.analytics.log(
                        ViewFloorPlanTab(
                            tab.text.toString().toLowerCase(
                                Locale.ROOT
                            )
                        )
                    )
                    val selectedTabTitle: CharSequence? =
                        findViewById<TabLayout>(R.id.floor_plan_tabs).getTabAt(tab.position)?.text
                    // Plans are matched by name, so a duplicate name resolves to the first plan in
                    // the list; if no name matches, currentFloorPlan becomes null.
                    currentFloorPlan = floorPlans.firstOrNull { it.name == selectedTabTitle }
                }
            }
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.arMode) {
            val sharedPreferences =
                getSharedPreferences(EXPLORE_THE_ATC_PREFERENCES, Context.MODE_PRIVATE)
            currentFloorPlan?.let { currentFloorPlan ->
                val connectivityManager =
                    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val arDataWarningConfirmationKey =
                    "$AR_DATA_WARNING_CONFIRMATION_KEY-${currentFloorPlan.id}"
                // The warning appears only if this plan was never confirmed and the active network
                // is metered; otherwise AR starts at once.
                if (!sharedPreferences.getBoolean(
                        arDataWarningConfirmationKey,
                        false
                    ) && ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager)
                ) {
                    AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        .setMessage(R.string.ar_cellular_network_warning)
                        .setPositiveButton(R.string.proceed) { _, _ ->
                            sharedPreferences.edit()
                                .putBoolean(arDataWarningConfirmationKey, true).apply()
                            startAr(currentFloorPlan)
                        }
                        .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                            dialog.cancel()
                        }.show()
                } else {
                    startAr(currentFloorPlan)
                }
            }
        } else {
            return super.onOptionsItemSelected(item)
        }
        // The AR item is reported as handled whether or not AR was started or the dialog was
        // shown.
        return true
    }

    private fun startAr(floorPlanDto: FloorPlanDto) {
        // The AR activity receives the plan id as a string, along with the plan name.
        startActivity(
            ArExploreTheAtcActivity.intentFor(
                this,
                floorPlanDto.id.toString(),
                floorPlanDto.name
            )
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // This value is only stored here; it takes effect when setFloorPlans runs and selects that
        // tab.
        savedInstanceSelectedTab = savedInstanceState.getInt(selectedTabKey)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // selectedTabPosition is -1 when no tab is selected; getTabAt then returns null, so
        // nothing is reselected after restore.
        outState.putInt(selectedTabKey, findViewById<TabLayout>(R.id.floor_plan_tabs).selectedTabPosition)
    }

    override fun setFloorPlans(floorPlans: List<FloorPlanDto>) {
        this.floorPlans = floorPlans
        // Each plan adds one tab titled with its name, backed by a fragment built from its id.
        floorPlans.forEach {
            tabAdapter.addTabFragment(
                title = it.name,
                fragment = FloorPlanFragment.createInstance(it.id.toString())
            )
        }
        // If the saved index is out of range, nothing is selected; selecting a tab that is not
        // already selected fires the listener that sets currentFloorPlan.
        findViewById<TabLayout>(R.id.floor_plan_tabs).getTabAt(savedInstanceSelectedTab)?.select()
    }

    override fun showError(stringId: Int) {
        // The message cannot be dismissed, so the user leaves it only through retry, which fetches
        // again with refresh forced.
        showFailure(
            message = getString(stringId),
            coordinatorLayout = findViewById(R.id.explore_the_atc_coordinator),
            retryCallback = { presenter.refreshFloorPlans() },
            canDismiss = false
        )
    }

    override fun showLoadingIndicator() {
        indicator.show()
    }

    override fun hideLoadingIndicator() {
        indicator.hide()
    }

}
