/*
 * Gives activities a shared base that logs lifecycle callbacks, reports a screen-changed analytics
 * event on each resume, and routes response-manager success and failure messages to snackbars only
 * while the activity is resumed. Toolbars are set up through setActionBar, which fixes the toolbar
 * height, stores a menu resource and a selection callback, and invalidates the options menu so
 * that onCreateOptionsMenu and onOptionsItemSelected pick them up. The snackbar helpers show text
 * on a coordinator layout and return a Closeable that dismisses it, or a no-op Closeable when no
 * layout is available.
 */
package com.quasarel.ebc

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsEvent
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.analytics.UserLoggedOut
import com.quasarel.ebc.flutter.FlutterEngineManagerFactory
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.util.ExternalLauncherFactory
import com.quasarel.ebc.util.ResponseManagerFactory
import com.quasarel.ebc.util.ResponseManagerListener
import com.quasarel.ebc.util.appSnackbar
import com.quasarel.ebc.util.disableSnackbarDismiss
import com.google.android.material.snackbar.Snackbar
import java.io.Closeable

abstract class EbcActivity : AppCompatActivity(), BaseView {

    /**
     * The init block runs for every subclass instance before onCreate, so vector drawables from
     * resources are enabled before any layout is inflated.
     */
    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /**
     * Set by setToolbarHeight to 56dp in pixels and stays 0 until setActionBar is called; at
     * density 2.0 it becomes 112.
     */
    var headerHeight: Int = 0
        private set

    var isViewResumed: Boolean = false
        private set

    /**
     * Menu resource read by onCreateOptionsMenu; null means nothing is inflated.
     */
    private var menuLayout: Int? = null

    protected val externalLauncher = ExternalLauncherFactory.externalLauncher

    protected val flutterEngineManager = FlutterEngineManagerFactory.flutterEngineManager

    /**
     * Replaced by setCustomActionBar; the no-op default lets onOptionsItemSelected call it
     * unconditionally.
     */
    private var menuSelectionCallback: (MenuItem) -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        log("onCreate hasSavedInstanceState=${savedInstanceState != null}")
        super.onCreate(savedInstanceState)
        // Engines are created only when the current session's userId differs from -1L.
        if (SessionManagerContainer.sessionManager.session.userId != -1L) {
            flutterEngineManager.createFlutterEngines(applicationContext)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        log("onPostCreate hasSavedInstanceState=${savedInstanceState != null}")
        super.onPostCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // The screen event is sent on every resume, including a return from another activity, not
        // only on first display.
        getScreenEvent()?.let {
            AnalyticsFactory.analytics.screenChanged(it, this)
        }
        isViewResumed = true
        // The shared response manager holds a single listener, so each resumed activity replaces
        // the previous one and onPause clears it; messages therefore reach only the foreground
        // activity, and the manager drops its reference to a paused one.
        ResponseManagerFactory.responseManager.listener = object: ResponseManagerListener {
            override fun success(message: String) {
                showBriefMessage(message)
            }

            override fun failure(message: String) {
                showBriefError(message)
            }
        }
    }

    override fun onPause() {
        log("onPause isFinishing=${isFinishing}")
        super.onPause()
        isViewResumed = false
        ResponseManagerFactory.responseManager.listener = null
    }

    override fun onStop() {
        log("onStop isFinishing=${isFinishing}")
        super.onStop()
    }

    override fun onDetachedFromWindow() {
        log("onDetachedFromWindow isFinishing=${isFinishing}")
        super.onDetachedFromWindow()
    }

    override fun onDestroy() {
        log("onDestroy isFinishing=${isFinishing}")
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        log("onNewIntent")
        super.onNewIntent(intent)
    }

    /**
     * Returns null when screenName is null, so no event is sent; otherwise attaches the parameters
     * of an AnalyticsEvent parcelled into the launching intent, or null parameters when that extra
     * is absent.
     */
    open fun getScreenEvent(): Analytics.ScreenEvent? {
        return screenName?.let {
            val parameters = intent.getParcelableExtra<AnalyticsEvent>(AnalyticsEvent.ANALYTIC_EVENT_KEY)?.parameters
            Analytics.ScreenEvent(it, parameters)
        }
    }

    /**
     * Subclasses supply the layout used by showBriefError, showBriefMessage and the
     * response-manager listener; null makes all of them show nothing.
     */
    abstract val coordinatorLayoutForSnackbar: CoordinatorLayout?

    override fun logout() {
        // The logout event is logged and the analytics user cleared before the session is
        // invalidated and logged out.
        AnalyticsFactory.analytics.log(UserLoggedOut())
        AnalyticsFactory.analytics.clearUser()
        SessionManagerContainer.sessionManager.invalidateSession()

        SessionManagerContainer.sessionManager.logout()
        log("Requesting restart of the WWT Mobile App")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow enabled through setDisplayHomeAsUpEnabled arrives as android.R.id.home; it
        // is consumed here and never reaches menuSelectionCallback.
        if (item.itemId == android.R.id.home) {
            onUpPressed()
            return true
        }
        // Other items reach the callback first and then the superclass, whose result is returned,
        // so the callback cannot mark an item as handled.
        menuSelectionCallback(item)
        return super.onOptionsItemSelected(item)
    }

    /**
     * Subclasses may override this to change Up navigation; by default Up acts like Back.
     */
    open fun onUpPressed() {
        onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuLayout?.let {
            menuInflater.inflate(it, menu)
        }
        // Returning true keeps the menu enabled even when menuLayout is null and nothing was
        // inflated.
        return true
    }

    /**
     * Both overloads size the toolbar before passing it on; this one takes literal text, the other
     * a string resource id.
     */
    fun setActionBar(title: String, toolbar: Toolbar, displayUp: Boolean = true, menuSelectionCallback: (MenuItem) -> Unit = {}, menuLayout: Int? = null) {
        setToolbarHeight(toolbar)
        toolbar.title = title
        setCustomActionBar(toolbar, displayUp, menuSelectionCallback, menuLayout)
    }

    fun setActionBar(title: Int, toolbar: Toolbar, displayUp: Boolean = true, menuSelectionCallback: (MenuItem) -> Unit = {}, menuLayout: Int? = null) {
        setToolbarHeight(toolbar)
        toolbar.setTitle(title)
        setCustomActionBar(toolbar, displayUp, menuSelectionCallback, menuLayout)
    }

    /**
     * Configure the application toolbar to use the given toolbar object.
     * @param toolbar The Toolbar object being used for this activity.
     * @param displayUp Display the "Up" arrow on the toolbar.
     * @param menuSelectionCallback: Callback function to be called when
     *        a menu item is pressed.
     * @param menuLayout: Resource ID of menu to apply, or null for no menu.
     */
    private fun setCustomActionBar(toolbar: Toolbar, displayUp: Boolean, menuSelectionCallback: (MenuItem) -> Unit, menuLayout: Int?) {
        // setSupportActionBar must come first so that supportActionBar is non-null on the next
        // line.
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(displayUp)
        this.menuSelectionCallback = menuSelectionCallback
        this.menuLayout = menuLayout

        // Makes onCreateOptionsMenu run again so the newly stored menuLayout is inflated.
        invalidateOptionsMenu()
    }

    private fun setToolbarHeight(toolbar: Toolbar) {
        // For example, at density 3.0, 56dp gives 168f, which toInt truncates to 168.
        headerHeight = (56f.fromDpToPx(resources)).toInt()
        val layoutParams = toolbar.layoutParams
        layoutParams.height = headerHeight
        toolbar.layoutParams = layoutParams
        // Only the top padding is zeroed; left, right and bottom keep their values.
        toolbar.setPadding(toolbar.paddingLeft, 0, toolbar.paddingRight, toolbar.paddingBottom)
    }

    private fun log(message: String) {
        // The class name and hashCode tell apart several instances of the same activity in the
        // log.
        Log.d(TAG, "${javaClass.simpleName} ${hashCode()} $message")
    }

    /**
     * With a null layout nothing is shown and a no-op Closeable comes back. A retry action is
     * added only when retryCallback is given, canDismiss false blocks user dismissal, and the
     * default duration is indefinite, so the caller must close it.
     */
    fun showFailure(message: String,
                    coordinatorLayout: CoordinatorLayout?,
                    retryCallback: ((View) -> Unit)? = null,
                    canDismiss: Boolean = true,
                    duration: Int = Snackbar.LENGTH_INDEFINITE): Closeable {
        coordinatorLayout?.let {
            val snackbar = appSnackbar(it, message, duration)
            retryCallback?.let { callback ->
                snackbar.setAction(getString(R.string.retry)) { view -> callback(view) }
            }
            if (!canDismiss) {
                snackbar.disableSnackbarDismiss()
            }
            snackbar.show()
            // Closing this Closeable is the caller's way to remove an indefinite snackbar.
            return Closeable { snackbar.dismiss() }
        }
        return Closeable {}
    }

    /**
     * Shows a long snackbar; the returned Closeable dismisses it early, and does nothing when
     * coordinatorLayoutForSnackbar is null.
     */
    fun showBriefError(message: String): Closeable {
        coordinatorLayoutForSnackbar?.let {
            val snackbar = appSnackbar(it, message, Snackbar.LENGTH_LONG)
            snackbar.show()
            return Closeable { snackbar.dismiss() }
        }
        return Closeable {}
    }

    /**
     * Short snackbar with no handle for dismissal; skipped when coordinatorLayoutForSnackbar is
     * null.
     */
    fun showBriefMessage(message: String) {
        coordinatorLayoutForSnackbar?.let {
            appSnackbar(it, message, Snackbar.LENGTH_SHORT).show()
        }
    }

    companion object {
        private val TAG = EbcActivity::class.java.simpleName
    }

}

/**
 * Uses the given resources' display metrics, e.g. 56f at density 2.625 gives 147f.
 */
fun Float.fromDpToPx(activityResources: Resources): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, activityResources.displayMetrics)
}
