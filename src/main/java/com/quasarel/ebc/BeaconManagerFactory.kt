/*
 * Configures the application-wide beacon manager to parse IBEACON_LAYOUT packets and to scan in
 * five-second windows with five-second gaps. Ranging results go to a ranger backed by a proximity
 * handler, and a monitor notifier holds the same manager and ranger.
 */
package com.quasarel.ebc

import android.content.Context
import com.quasarel.ebc.location.proximity.EbcBeaconRanger
import com.quasarel.ebc.location.proximity.ProximityHandler
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import com.quasarel.ebc.location.proximity.EbcMonitorNotifier

internal object BeaconManagerFactory {

    fun create(context: Context): BeaconManager {
        val beaconManager = BeaconManager.getInstanceForApplication(context)

        // Clearing first keeps repeated calls from stacking parsers on the shared instance.
        beaconManager.beaconParsers.clear()
        beaconManager.beaconParsers.add(BeaconParser().setBeaconLayout(IBEACON_LAYOUT))
        beaconManager.setForegroundBetweenScanPeriod(TIME_BETWEEN_SCANS)
        beaconManager.setForegroundScanPeriod(SCAN_PERIOD)
        // Removes the rangers from earlier calls, so each result reaches only the new ranger.
        beaconManager.removeAllRangeNotifiers()

        val beaconRanger = EbcBeaconRanger(ProximityHandler(context))
        beaconManager.addRangeNotifier(beaconRanger)

        // Likewise for the monitor notifiers, which hold the earlier rangers.
        beaconManager.removeAllMonitorNotifiers()
        beaconManager.addMonitorNotifier(EbcMonitorNotifier(beaconManager, beaconRanger))

        return beaconManager
    }
    private const val TIME_BETWEEN_SCANS = 5000L
    private const val SCAN_PERIOD = 5000L
    const val IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"
}
