/** Stand-in for AltBeacon's MonitorNotifier (not served here): told when a monitored region is entered or left. */
package org.altbeacon.beacon

interface MonitorNotifier {

    fun didEnterRegion(region: Region?)

    fun didExitRegion(region: Region?)

    fun didDetermineStateForRegion(state: Int, region: Region?)

    companion object {
        const val INSIDE = 1
        const val OUTSIDE = 0
    }
}
