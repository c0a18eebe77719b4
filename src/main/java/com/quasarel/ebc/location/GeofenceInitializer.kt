/*
 * Ties geofence registration to permission and session state. initialize hands off to
 * GeofenceHelper only when background location permission is granted. invalidate, the
 * session-invalidation override, removes the geofences through the same helper. Prompt state lives
 * in a private SharedPreferences file. geofenceEntered forwards to NotificationHelper.
 */
package com.quasarel.ebc.location

import android.content.Context
import android.content.SharedPreferences

import com.quasarel.ebc.AppPermissionWrapper
import com.quasarel.ebc.AppPermissionWrapperFactory
import com.quasarel.ebc.data.AbstractSessionInvalidationListener
import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.notifications.NotificationHelper

/**
 * Adds geofences once background location permission is granted, removes them when the session is invalidated
 * and keeps track of whether the location and bluetooth permission prompts were shown.
 */
class GeofenceInitializer(private val context: Context,
                          private val geofenceHelper: GeofenceHelper = GeofenceHelper(context),
                          private val sessionManager: SessionManager = SessionManagerContainer.sessionManager,
                          private val notificationHelper: NotificationHelper = NotificationHelper(context),
                          private val appPermissionWrapper: AppPermissionWrapper = AppPermissionWrapperFactory.appPermissionWrapper) : AbstractSessionInvalidationListener(sessionManager) {

    private val preferences: SharedPreferences = context.getSharedPreferences(GEOFENCE_PREFERENCES, Context.MODE_PRIVATE)

    fun initialize() {
        // Without the permission nothing is registered, and nothing here retries later.
        if (!appPermissionWrapper.hasBackgroundLocationPermission()) {
            return
        }
        geofenceHelper.createGeofence()
    }

    override fun invalidate() {
        geofenceHelper.removeGeofence()
    }

    fun shouldPromptForLocationOrBluetoothPermission(): Boolean {
        // Both flags default to true, so this stays true until both prompt methods have run. For
        // example, if only locationPermissionPrompted was called, the Bluetooth flag still reads
        // true and the result is true.
        return preferences.getBoolean(NEEDS_LOCATION_PROMPT, true) || preferences.getBoolean(NEEDS_BLUETOOTH_PROMPT, true)
    }

    fun locationPermissionPrompted() {
        // apply writes to disk asynchronously, but the in-memory value changes at once, so a
        // following shouldPromptForLocationOrBluetoothPermission call already sees false.
        preferences.edit().putBoolean(NEEDS_LOCATION_PROMPT, false).apply()
    }

    fun bluetoothPermissionPrompted() {
        preferences.edit().putBoolean(NEEDS_BLUETOOTH_PROMPT, false).apply()
    }

    fun geofenceEntered() {
        notificationHelper.sendGeofenceNotification()
    }

    companion object {
        const val GEOFENCE_PREFERENCES = "GEOFENCE_PREFERENCES"
        const val NEEDS_LOCATION_PROMPT = "NEEDS_LOCATION_PROMPT"
        const val NEEDS_BLUETOOTH_PROMPT = "NEEDS_BLUETOOTH_PROMPT"

    }

}
