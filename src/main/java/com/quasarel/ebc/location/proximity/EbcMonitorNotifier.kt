/*
 * Turns beacon-region monitoring callbacks into ranging control. A state report of INSIDE starts
 * ranging in that region. An exit stops ranging and passes the region to EbcBeaconRanger. Entering
 * a region only logs, so ranging starts from the state callback.
 */
package com.quasarel.ebc.location.proximity

import android.util.Log

import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.Region

class EbcMonitorNotifier(
    val beaconManager: BeaconManager,
    val ebcBeaconRanger: EbcBeaconRanger
) : MonitorNotifier {

    override fun didEnterRegion(region: Region?) {
        Log.d("Beacon", "Did enter region ($region)")
    }

    override fun didExitRegion(region: Region?) {
        Log.d("Beacon", "Did exit region ($region)")
        // A null region on exit is ignored, so neither the manager nor the ranger is called.
        region?.let {
            beaconManager.stopRangingBeaconsInRegion(it)
            ebcBeaconRanger.exitedRegion(it)
        }
    }

    override fun didDetermineStateForRegion(beaconState: Int, region: Region?) {
        Log.d("Beacon", "Did determine state for region ($beaconState)")

        if (beaconState == MonitorNotifier.INSIDE && region != null) {
            beaconManager.startRangingBeaconsInRegion(region)
        }
    }

}
