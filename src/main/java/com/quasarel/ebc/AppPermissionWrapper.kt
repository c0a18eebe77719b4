/*
 * Declares the raw permission and setting checks and combines them in default methods. Each
 * validity check needs both a permission and its setting, and auto check-in needs all three to be
 * valid.
 */
package com.quasarel.ebc

interface AppPermissionWrapper {
    fun hasForegroundLocationPermission(): Boolean
    fun hasBackgroundLocationPermission(): Boolean
    fun hasBluetoothPermission(): Boolean
    fun hasNotificationPermissions(): Boolean
    fun isLocationEnabled(): Boolean
    fun isBluetoothEnabled(): Boolean
    fun isNotificationEnabled(): Boolean
    fun isLocationValid(): Boolean {
        return hasForegroundLocationPermission() && isLocationEnabled()
    }

    fun isBluetoothValid(): Boolean {
        return hasBluetoothPermission() && isBluetoothEnabled()
    }

    fun isNotificationValid(): Boolean {
        return isNotificationEnabled() && hasNotificationPermissions()
    }

    /**
     * Short-circuits, so the later checks are not called once one fails.
     */
    fun isAutoCheckinValid(): Boolean {
        return isLocationValid() && isBluetoothValid() && isNotificationValid()
    }
}
