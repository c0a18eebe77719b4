/*
 * Starts beacon monitoring by binding an EbcBeaconConsumer to a newly created BeaconManager; it
 * returns at once without scanning when InTest.isInTest is set.
 */
package com.quasarel.ebc.location.proximity

import android.content.Context
import com.quasarel.ebc.BeaconManagerFactory
import com.quasarel.ebc.ui.view.InTest

class AutoRestartBeaconService {

  fun initializeBeaconScanning(context: Context) {
    if (InTest.isInTest) return

    val beaconManager = BeaconManagerFactory.create(context)
    beaconManager.bind(EbcBeaconConsumer(context, beaconManager))
  }
}
