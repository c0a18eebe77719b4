/*
 * Base for Flutter-hosting activities that logs lifecycle events and keeps Flutter engines alive
 * after the activity is destroyed. logout marks the instance, and that instance's next onDestroy
 * removes the engines and resets the mark.
 */
package com.quasarel.ebc

import android.os.Bundle
import android.util.Log
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.analytics.UserLoggedOut
import com.quasarel.ebc.flutter.FlutterEngineManagerFactory
import com.quasarel.ebc.login.SessionManagerContainer
import io.flutter.embedding.android.FlutterFragmentActivity

abstract class EbcFlutterActivity: FlutterFragmentActivity() {

    /**
     * Set only by logout and read in onDestroy; it belongs to one instance, so only the activity
     * that logged out removes the engines.
     */
    private var loggedOut: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        log("onCreate hasSavedInstanceState=${savedInstanceState != null}")
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        log("onDestroy isFinishing=${isFinishing}")
        super.onDestroy()
        // Removal comes after super.onDestroy, so the embedding's own teardown runs first.
        if (loggedOut) {
            FlutterEngineManagerFactory.flutterEngineManager.removeFlutterEngines()
            loggedOut = false
        }
    }

    /*
    The engine outlives this activity; the engines are only removed after a logout.
     */
    override fun shouldDestroyEngineWithHost(): Boolean = false

    fun logout() {
        // The flag is set before the session is torn down so onDestroy sees it.
        loggedOut = true
        AnalyticsFactory.analytics.log(UserLoggedOut())
        AnalyticsFactory.analytics.clearUser()
        SessionManagerContainer.sessionManager.invalidateSession()

        SessionManagerContainer.sessionManager.logout()
        log("Requesting restart of the WWT Mobile App")
    }

    private fun log(message: String) {
        Log.d(TAG, "${javaClass.simpleName} ${hashCode()} $message")
    }

    companion object {
        private val TAG = EbcFlutterActivity::class.java.simpleName
    }
}
