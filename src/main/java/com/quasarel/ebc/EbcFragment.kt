/*
 * Base fragment that logs lifecycle callbacks, sends a screen-changed analytics event on each
 * resume, and forwards logout and failure snackbars to its host activity. Brief snackbars use the
 * fragment's own coordinatorLayoutForSnackbar, which is null unless a subclass overrides it, so by
 * default they show nothing.
 */
package com.quasarel.ebc

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsEvent
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.util.ExternalLauncherFactory
import com.quasarel.ebc.util.appSnackbar
import com.google.android.material.snackbar.Snackbar
import java.io.Closeable

abstract class EbcFragment : Fragment(), BaseView {

    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    protected val externalLauncher = ExternalLauncherFactory.externalLauncher

    /**
     * Requires the fragment to be attached to an EbcActivity; the cast throws otherwise.
     */
    fun getEbcActivity(): EbcActivity {
        return activity as EbcActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        log("onCreate hasSavedInstanceState=${savedInstanceState != null}")
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        log("onResume")
        super.onResume()
        getScreenEvent()?.let {
            // requireActivity succeeds here because a resumed fragment is attached.
            AnalyticsFactory.analytics.screenChanged(it, requireActivity())
        }
    }

    override fun onPause() {
        log("onPause")
        super.onPause()
    }

    override fun onDestroy() {
        log("onDestroy")
        super.onDestroy()
    }

    override fun logout() {
        getEbcActivity().logout()
    }

    /**
     * Delegates to the activity's showFailure, which keeps its default indefinite duration because
     * no duration is passed.
     */
    open fun showFailure(message: String,
                     coordinatorLayout: CoordinatorLayout?,
                     retryCallback: ((View) -> Unit)? = null,
                     canDismiss: Boolean = true): Closeable {
        return getEbcActivity().showFailure(message, coordinatorLayout, retryCallback, canDismiss)
    }

    /**
     * Null by default, so showBriefError and showBriefMessage do nothing until a subclass returns
     * a layout.
     */
    open val coordinatorLayoutForSnackbar: CoordinatorLayout? get() {
        return null
    }

    fun showBriefError(message: String) : Closeable {
        coordinatorLayoutForSnackbar?.let {
            val snackbar = appSnackbar(it, message, Snackbar.LENGTH_LONG)
            snackbar.show()
            return Closeable { snackbar.dismiss() }
        }
        return Closeable {}
    }

    fun showBriefMessage(message: String) {
        coordinatorLayoutForSnackbar?.let {
            appSnackbar(it, message, Snackbar.LENGTH_SHORT).show()
        }
    }

    open fun getScreenEvent(): Analytics.ScreenEvent? {
        return screenName?.let {
            // The AnalyticsEvent is read from the fragment's arguments rather than the activity
            // intent; missing arguments give null parameters.
            val parameters = arguments?.getParcelable<AnalyticsEvent>(AnalyticsEvent.ANALYTIC_EVENT_KEY)?.parameters
            Analytics.ScreenEvent(it, parameters)
        }
    }

    private fun log(message: String) {
        // Logs at error level, unlike the debug-level logging in the activities.
        Log.e(TAG, "${javaClass.simpleName} ${hashCode()} $message")
    }

    companion object {
        private val TAG = EbcFragment::class.java.simpleName
    }
}
