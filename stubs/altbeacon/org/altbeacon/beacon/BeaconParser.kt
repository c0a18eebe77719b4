/** Stand-in for AltBeacon's BeaconParser (not served here): keeps the layout it is given; nothing is parsed. */
package org.altbeacon.beacon

class BeaconParser {

    var layout: String? = null
        private set

    fun setBeaconLayout(beaconLayout: String): BeaconParser {
        layout = beaconLayout
        return this
    }
}
