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

/**
 * Each user property goes to both Firebase user properties and Segment traits. Firebase takes
 * strings, so booleans are sent as toString(), while Segment gets the raw Boolean.
 */
class AndroidAnalytics(
    private val networkInfoProvider: NetworkInfoProvider,
    firebaseAnalytics: FirebaseAnalytics,
    private val firebase: FirebaseWrapper = FirebaseWrapper(firebaseAnalytics),
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance(),
    private val log: LogWrapper = object : LogWrapper {
        override fun v(tag: String, msg: String): Int = Log.v(tag, msg)
        override fun e(tag: String, msg: String): Int = Log.e(tag, msg)
        override fun e(tag: String, msg: String, throwable: Throwable): Int = Log.e(tag, msg, throwable)
    },
    private val segmentAnalytics: com.segment.analytics.Analytics = com.segment.analytics.Analytics.with(null),
    private val traits: Traits = Traits()
) : Analytics {
    // Setting username to null clears any value Firebase kept from an earlier session each time
    // this is constructed.
    init {
        firebase.setUserProperty("analytics_version", "1")
        firebase.setUserProperty("username", null)
        traits.putValue("analytics_version", "1")
    }

    override fun setUserBarcode(hasBarcode: Boolean) {
        firebase.setUserProperty("visitor_has_barcode", hasBarcode.toString())
        traits.putValue("visitor_has_barcode", hasBarcode)
    }

    override fun log(event: AnalyticsEvent) {
        log.v("EBC", "log $event")
        // Properties are refreshed before every event, so permission and network values match the
        // moment the event is sent.
        setAdditionalUserProperties()
        firebase.logEvent(event.name, event.parameters)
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

        // identify is sent only when Segment's stored traits lack one of our keys. Only keys are
        // compared, so a changed value under a known key does not trigger it.
        if (segmentDoesNotContainAllTraits()) {
            segmentAnalytics.identify(traits)
        }
        segmentAnalytics.screen(screenEvent.screen.key, getPropertiesFromParameters(screenEvent.parameters))
    }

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

    override fun setUser(user: UserDto) {
        firebase.setUserId(user.id.toString())
        firebase.setUserProperty("is_internal_user", user.isInternal.toString())
        traits.putValue("is_internal_user", user.isInternal)
    }

    override fun clearUser() {
        firebase.setUserId(null)
        firebase.setUserProperty("is_internal_user", null)
        // reset empties Segment's stored traits, so the next screenChanged finds keys missing and
        // identifies again.
        segmentAnalytics.reset()
        traits.clear()
    }

    private fun logError(key: Analytics.Key, throwable: Throwable? = null, message: String? = null) {
        setAdditionalUserProperties()

        val parameters = AnalyticsParameters().also {
            // message and throwable are added independently; either, both or neither may appear.
            message?.let { errorMessage -> it["error_message"] = errorMessage }
            throwable?.let { exception ->
                it["exception_message"] = exception.message ?: ""
                it["exception_class"] = exception.javaClass.name
            }
        }

        // Logged before recordException so the message shows in the log of that report.
        message?.let { crashlytics.log(it) }
        // Without a throwable, a new Throwable carrying the message is recorded, so message-only
        // errors still reach Crashlytics.
        crashlytics.recordException(throwable ?: Throwable(message ?: ""))
        firebase.logEvent(key.name, parameters)
    }

    private fun setAdditionalUserProperties() {
        setAutoCheckInStatus()
        setNetworkConnectionStatus()
        setNetworkInfo()
    }

    private fun setNetworkConnectionStatus() {
        firebase.setUserProperty("has_network_connection", networkInfoProvider.isConnected.toString())
        traits.putValue("has_network_connection", networkInfoProvider.isConnected)
    }

    private fun setNetworkInfo() {
        firebase.setUserProperty("network_ssid", networkInfoProvider.currentSSID)
        firebase.setUserProperty("network_ip", networkInfoProvider.currentIPAddress)
        traits.putValue("network_ssid", networkInfoProvider.currentSSID)
        traits.putValue("network_ip", networkInfoProvider.currentIPAddress)
    }

    private fun setAutoCheckInStatus() {
        // The wrapper is read on every call because Bluetooth, location and notification state can
        // change between events.
        val appPermissionWrapper = AppPermissionWrapperFactory.appPermissionWrapper
        firebase.setUserProperty("is_bluetooth_enabled", appPermissionWrapper.isBluetoothEnabled().toString())
        firebase.setUserProperty("is_loc_enabled", appPermissionWrapper.isLocationEnabled().toString())
        firebase.setUserProperty("has_background_loc_perm", appPermissionWrapper.hasBackgroundLocationPermission().toString())
        firebase.setUserProperty("has_foreground_loc_perm", appPermissionWrapper.hasForegroundLocationPermission().toString())
        firebase.setUserProperty("is_notification_enabled", appPermissionWrapper.hasNotificationPermissions().toString())

        traits.putValue("is_bluetooth_enabled", appPermissionWrapper.isBluetoothEnabled())
        traits.putValue("is_loc_enabled", appPermissionWrapper.isLocationEnabled())
        traits.putValue("has_background_loc_perm", appPermissionWrapper.hasBackgroundLocationPermission())
        traits.putValue("has_foreground_loc_perm", appPermissionWrapper.hasForegroundLocationPermission())
        traits.putValue("is_notification_enabled", appPermissionWrapper.hasNotificationPermissions())
    }

    private fun getPropertiesFromParameters(parameters: AnalyticsParameters): Properties {
        return Properties().apply {
            parameters.forEach { putValue(it.key, it.value) }
        }
    }

    // Returns true at the first local key missing from Segment's cached traits. An empty local set
    // returns false.
    private fun segmentDoesNotContainAllTraits(): Boolean {
        val reducedTraits = segmentAnalytics.analyticsContext.traits()
        traits.keys.forEach {
            if (!reducedTraits.containsKey(it)) {
                return true
            }
        }
        return false
    }
}
