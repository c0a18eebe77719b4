/*
 * Answers each permission and device-setting check of AppPermissionWrapper by delegating to a
 * Context extension, while the combined validity checks come from the interface's default methods.
 */
package com.quasarel.ebc

import android.content.Context
import com.quasarel.ebc.extensions.getBluetoothManager
import com.quasarel.ebc.extensions.hasBackgroundLocationPermission
import com.quasarel.ebc.extensions.hasBluetoothPermission
import com.quasarel.ebc.extensions.hasForegroundLocationPermission
import com.quasarel.ebc.extensions.hasNotificationPermission
import com.quasarel.ebc.extensions.isLocationEnabled
import com.quasarel.ebc.extensions.isNotificationEnabled

class AndroidAppPermissionWrapper(private val context: Context) : AppPermissionWrapper {
    override fun hasForegroundLocationPermission() = context.hasForegroundLocationPermission()
    override fun hasBackgroundLocationPermission() = context.hasBackgroundLocationPermission()
    override fun hasBluetoothPermission() = context.hasBluetoothPermission()
    override fun hasNotificationPermissions() = context.hasNotificationPermission()
    override fun isLocationEnabled() = context.isLocationEnabled()
    /**
     * Returns false when the Bluetooth manager or its adapter is missing, so a device without
     * Bluetooth counts as disabled instead of failing.
     */
    override fun isBluetoothEnabled() = context.getBluetoothManager()?.adapter?.isEnabled ?: false
    override fun isNotificationEnabled() = context.isNotificationEnabled()
}
