/** Stand-in for AltBeacon's RangeNotifier (not served here): told after each scan which beacons of a ranged region were seen. */
package org.altbeacon.beacon

interface RangeNotifier {

    fun didRangeBeaconsInRegion(beacons: Collection<Beacon>, region: Region?)
}
