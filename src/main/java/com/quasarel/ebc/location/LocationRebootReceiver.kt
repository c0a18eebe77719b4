/*
 * Re-creates geofences after the device finishes booting, but only when the app already holds
 * foreground location permission; every other broadcast action is ignored.
 */
package com.quasarel.ebc.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.quasarel.ebc.extensions.hasForegroundLocationPermission

class LocationRebootReceiver : BroadcastReceiver() {

  companion object {
    const val TAG = "LocationRebootReceiver"
  }

  override fun onReceive(
    context: Context,
    intent: Intent
  ) {

    if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
      Log.i(TAG, "Reboot broadcast received")
      // Permission is checked before initializing, and without it this receiver does nothing.
      if (context.hasForegroundLocationPermission()) {
        GeofenceInitializerFactory.geofenceInitializer.initialize()
      }
    }
  }
}
