package com.quasarel.ebc

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps [EbcApplication.currentActivity] on the activity last resumed, and clears it when that
 * activity is destroyed so a finished screen is not held on to.
 */
class ActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityResumed(activity: Activity) {
        EbcApplication.currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (EbcApplication.currentActivity === activity) {
            EbcApplication.currentActivity = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
