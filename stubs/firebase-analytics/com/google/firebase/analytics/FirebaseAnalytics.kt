/**
 * Stand-in for Firebase Analytics (not served here): sends nothing; it logs each call with
 * android.util.Log and keeps what it was given, in call order, for a test to read.
 */
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAnalytics private constructor(private val applicationContext: Context) {

    data class Event(val name: String, val params: Bundle?)

    data class Screen(val activity: Activity, val screenName: String?, val screenClassOverride: String?)

    private val loggedEvents = CopyOnWriteArrayList<Event>()
    private val setUserProperties = CopyOnWriteArrayList<Pair<String, String?>>()
    private val setUserIds = CopyOnWriteArrayList<String?>()
    private val setScreens = CopyOnWriteArrayList<Screen>()

    val events: List<Event> get() = loggedEvents

    /** Each (name, value) set; a null value clears the property. */
    val userProperties: List<Pair<String, String?>> get() = setUserProperties

    /** Each user id set; null clears it. */
    val userIds: List<String?> get() = setUserIds

    val screens: List<Screen> get() = setScreens

    fun logEvent(name: String, params: Bundle?) {
        Log.d(TAG, "logEvent $name $params")
        loggedEvents.add(Event(name, params))
    }

    fun setUserProperty(name: String, value: String?) {
        Log.d(TAG, "setUserProperty $name=$value")
        setUserProperties.add(name to value)
    }

    fun setUserId(id: String?) {
        Log.d(TAG, "setUserId $id")
        setUserIds.add(id)
    }

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        Log.d(TAG, "setCurrentScreen ${activity.javaClass.simpleName} $screenName $screenClassOverride")
        setScreens.add(Screen(activity, screenName, screenClassOverride))
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"

        private var instance: FirebaseAnalytics? = null

        /** One instance per application. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics {
            val current = instance
            if (current != null && current.applicationContext === context.applicationContext) return current
            return FirebaseAnalytics(context.applicationContext).also { instance = it }
        }
    }
}
