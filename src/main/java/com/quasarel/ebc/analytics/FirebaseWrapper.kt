/*
 * Wraps FirebaseAnalytics so that callers pass AnalyticsParameters, which are converted to a
 * Bundle, and the Firebase calls can be replaced in tests.
 */
package com.quasarel.ebc.analytics

import android.app.Activity
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseWrapper(
    private val firebase: FirebaseAnalytics
) {
    fun setUserProperty(key: String, value: String?) {
        firebase.setUserProperty(key, value)
    }

    fun logEvent(key: String, parameters: AnalyticsParameters) {
        firebase.logEvent(key, parameters.toBundle())
    }

    fun setCurrentScreen(activity: Activity, key: String) {
        // Passing null as the class override makes Firebase use the activity's own class name.
        firebase.setCurrentScreen(activity, key, null)
    }

    fun setUserId(userId: String?) {
        firebase.setUserId(userId)
    }
}
