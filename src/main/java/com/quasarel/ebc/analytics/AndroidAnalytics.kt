/*
 * Sends app events, screen views and handled errors to Firebase Analytics, Crashlytics and Segment
 * from one object. It keeps a local Traits set beside the Firebase user properties. Before each
 * event, screen or error it re-reads the permission and network state into both. Firebase receives
 * every value as a string, while Segment traits keep the raw values. Segment is only sent those
 * traits through identify on a screen change, and only when its stored traits lack one of the
 * local keys.
 */
package com.quasarel.ebc.analytics

import android.app.Activity
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.quasarel.ebc.AppPermissionWrapperFactory
import com.quasarel.ebc.NetworkInfoProvider
import com.quasarel.ebc.data.UserDto

class AndroidAnalytics(
    private val networkInfoProvider: NetworkInfoProvider,
    firebaseAnalytics: FirebaseAnalytics,
    private val firebase: FirebaseWrapper = FirebaseWrapper(firebaseAnalytics),
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance(),
    private val log: LogWrapper = object : LogWrapper {
        /**
         * The default logger forwards straight to android.util.Log; tests can pass their own
         * LogWrapper instead.
         */
        override fun v(tag: String, msg: String): Int = Log.v(tag, msg)
        override fun e(tag: String, msg: String): Int = Log.e(tag, msg)
        override fun e(tag: String, msg: String, throwable: Throwable): Int = Log.e(tag, msg, throwable)
    },
    private val segmentAnalytics: com.segment.analytics.Analytics = com.segment.analytics.Analytics.with(null),
    private val traits: Traits = Traits()
) : Analytics {
    // The "username" user property is cleared to null on every construction, while
    // analytics_version is set in both Firebase and the traits.
    init {
        firebase.setUserProperty("analytics_version", "1")
        firebase.setUserProperty("username", null)
        traits.putValue("analytics_version", "1")
    }

    // Firebase gets "true" or "false" as text, while the trait keeps the Boolean.
    override fun setUserBarcode(hasBarcode: Boolean) {
        firebase.setUserProperty("visitor_has_barcode", hasBarcode.toString())
        traits.putValue("visitor_has_barcode", hasBarcode)
    }

    override fun log(event: AnalyticsEvent) {
        log.v("EBC", "log $event")
        // User properties are refreshed before the event is logged so Firebase attaches the
        // current permission and network state to it.
        setAdditionalUserProperties()
        firebase.logEvent(event.name, event.parameters)
        // The event's toString is added as a Crashlytics breadcrumb, so it shows in the log of any
        // later crash report.
        crashlytics.log(event.toString())


        val properties = Properties().apply {
            event.parameters.forEach { putValue(it.key, it.value) }
        }
        segmentAnalytics.track(event.name, properties)
    }

    override fun screenChanged(screenEvent: Analytics.ScreenEvent, activity: Activity) {
        log.v("EBC", "screen changed ${screenEvent.screen} - ${screenEvent.screen.key}")
        setAdditionalUserProperties()
        firebase.setCurrentScreen(activity, screenEvent.screen.key)
        firebase.logEvent("screenView", screenEvent.parameters)

        // Only key presence is compared, so a changed value under a key Segment already holds does
        // not trigger identify by itself.
        if (segmentDoesNotContainAllTraits()) {
            segmentAnalytics.identify(traits)
        }
        segmentAnalytics.screen(screenEvent.screen.key, getPropertiesFromParameters(screenEvent.parameters))
    }

    // These three overloads differ only in what reaches logError; each one also writes to the
    // Android error log first.
    override fun handledError(key: Analytics.Key, message: String) {
        log.e("EBC", "handledError $message")
        logError(key, message = message)
    }

    override fun handledError(key: Analytics.Key, throwable: Throwable) {
        log.e("EBC", "handledError", throwable)
        logError(key, throwable = throwable)
    }

    override fun handledError(key: Analytics.Key, message: String, throwable: Throwable) {
        log.e("EBC", "handledError $message", throwable)
        logError(key, throwable, message)
    }

    // The user id goes out as its string form, and the internal flag is a string in Firebase but a
    // Boolean in the traits.
    override fun setUser(user: UserDto) {
        firebase.setUserId(user.id.toString())
        firebase.setUserProperty(Analytics.IS_INTERNAL_USER_PROPERTY, user.isInternal.toString())
        traits.putValue(Analytics.IS_INTERNAL_USER_PROPERTY, user.isInternal)
    }

    override fun clearUser() {
        firebase.setUserId(null)
        firebase.setUserProperty(Analytics.IS_INTERNAL_USER_PROPERTY, null)
        // traits.clear drops every local trait, including analytics_version, which only init sets;
        // the permission and network traits return at the next refresh.
        segmentAnalytics.reset()
        traits.clear()
    }

    // For example, handledError(key, "timeout") gives parameters {ERROR_MESSAGE: "timeout"}, a
    // "timeout" breadcrumb, a recorded Throwable("timeout") and a Firebase event named key.name.
    // An exception whose message is null stores an empty EXCEPTION_MESSAGE.
    private fun logError(key: Analytics.Key, throwable: Throwable? = null, message: String? = null) {
        setAdditionalUserProperties()

        val parameters = AnalyticsParameters().also {
            message?.let { errorMessage -> it[Analytics.ERROR_MESSAGE] = errorMessage }
            throwable?.let { exception ->
                it[Analytics.EXCEPTION_MESSAGE] = exception.message ?: ""
                it[Analytics.EXCEPTION_CLASS] = exception.javaClass.name
            }
        }

        message?.let { crashlytics.log(it) }
        // Calls that carry only a message get a new Throwable made here, so its stack trace points
        // into this method rather than the caller.
        crashlytics.recordException(throwable ?: Throwable(message ?: ""))
        firebase.logEvent(key.name, parameters)
    }

    // These setters are called before every event, screen and error, so the properties always
    // reflect the state at the time of that call.
    private fun setAdditionalUserProperties() {
        setAutoCheckInStatus()
        setNetworkConnectionStatus()
        setNetworkInfo()
    }

    private fun setNetworkConnectionStatus() {
        firebase.setUserProperty(Analytics.HAS_NETWORK_CONNECTION_PROPERTY, networkInfoProvider.isConnected.toString())
        traits.putValue(Analytics.HAS_NETWORK_CONNECTION_PROPERTY, networkInfoProvider.isConnected)
    }

    private fun setNetworkInfo() {
        firebase.setUserProperty(Analytics.NETWORK_SSID_PROPERTY, networkInfoProvider.currentSSID)
        firebase.setUserProperty(Analytics.NETWORK_IP_PROPERTY, networkInfoProvider.currentIPAddress)
        traits.putValue(Analytics.NETWORK_SSID_PROPERTY, networkInfoProvider.currentSSID)
        traits.putValue(Analytics.NETWORK_IP_PROPERTY, networkInfoProvider.currentIPAddress)
    }

    private fun setAutoCheckInStatus() {
        // The wrapper is fetched from the factory on each refresh, and each check runs twice, once
        // for Firebase and once for the traits.
        val appPermissionWrapper = AppPermissionWrapperFactory.appPermissionWrapper
        firebase.setUserProperty(Analytics.IS_BLUETOOTH_ENABLED_PROPERTY, appPermissionWrapper.isBluetoothEnabled().toString())
        firebase.setUserProperty(Analytics.IS_LOCATION_ENABLED_PROPERTY, appPermissionWrapper.isLocationEnabled().toString())
        firebase.setUserProperty(Analytics.HAS_BACKGROUND_LOCATION_PERMISSION_PROPERTY, appPermissionWrapper.hasBackgroundLocationPermission().toString())
        firebase.setUserProperty(Analytics.HAS_FOREGROUND_LOCATION_PERMISSION_PROPERTY, appPermissionWrapper.hasForegroundLocationPermission().toString())
        firebase.setUserProperty(Analytics.IS_NOTIFICATIONS_ENABLED_PROPERTY, appPermissionWrapper.hasNotificationPermissions().toString())

        traits.putValue(Analytics.IS_BLUETOOTH_ENABLED_PROPERTY, appPermissionWrapper.isBluetoothEnabled())
        traits.putValue(Analytics.IS_LOCATION_ENABLED_PROPERTY, appPermissionWrapper.isLocationEnabled())
        traits.putValue(Analytics.HAS_BACKGROUND_LOCATION_PERMISSION_PROPERTY, appPermissionWrapper.hasBackgroundLocationPermission())
        traits.putValue(Analytics.HAS_FOREGROUND_LOCATION_PERMISSION_PROPERTY, appPermissionWrapper.hasForegroundLocationPermission())
        traits.putValue(Analytics.IS_NOTIFICATIONS_ENABLED_PROPERTY, appPermissionWrapper.hasNotificationPermissions())
    }

    private fun getPropertiesFromParameters(parameters: AnalyticsParameters): Properties {
        return Properties().apply {
            parameters.forEach { putValue(it.key, it.value) }
        }
    }

    private fun segmentDoesNotContainAllTraits(): Boolean {
        val segmentTraits = segmentAnalytics.analyticsContext.traits()
        // This returns true at the first local key missing from Segment's stored traits; an empty
        // local set returns false.
        traits.keys.forEach {
            if (!segmentTraits.containsKey(it)) {
                return true
            }
        }
        return false
    }
}
