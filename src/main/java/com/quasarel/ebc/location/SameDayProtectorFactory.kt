/*
 * Shared protectors; reading either before assignment throws UninitializedPropertyAccessException.
 */
package com.quasarel.ebc.location

object SameDayProtectorFactory {
  lateinit var geofenceEntryProtector: SameDayProtector
  lateinit var beaconEntryProtector: SameDayProtector
}
