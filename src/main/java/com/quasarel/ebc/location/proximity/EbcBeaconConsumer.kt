/*
 * Adapts a Context to the AltBeacon BeaconConsumer contract. Once the beacon service connects, it
 * starts monitoring one catch-all region and asks for that region's current state. The binding and
 * context methods delegate straight to the wrapped context. A RemoteException from either region
 * call is reported to analytics as a handled error instead of propagating.
 */
package com.quasarel.ebc.location.proximity

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.RemoteException
import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsFactory
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Region

class EbcBeaconConsumer(
  private val context: Context,
  private val beaconManager: BeaconManager,
  private val analytics: Analytics = AnalyticsFactory.analytics
) : BeaconConsumer {

  companion object {
    const val REGION_ID = "atcConnect"
  }

  override fun onBeaconServiceConnect() {
    try {
      // Null identifiers match any beacon, so the region is not limited to one UUID.
      val region = Region(REGION_ID, null, null, null)
      beaconManager.startMonitoringBeaconsInRegion(region)
      beaconManager.requestStateForRegion(region)
    } catch (e: RemoteException) {
      analytics.handledError(
          Analytics.Key.BEACON_SCANNING_ERROR,
          e
      )
    }
  }

  override fun getApplicationContext(): Context {
    return context
  }

  override fun unbindService(connection: ServiceConnection) {
    context.unbindService(connection)
  }

  override fun bindService(
    intent: Intent?,
    connection: ServiceConnection,
    mode: Int
  ): Boolean {
    return context.bindService(
        intent,
        connection,
        mode
    )
  }
}
