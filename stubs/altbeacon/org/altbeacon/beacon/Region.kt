/**
 * Stand-in for AltBeacon's Region (not served here): the beacons whose identifiers equal the
 * region's non-null ones. Regions are equal when their unique ids are.
 */
package org.altbeacon.beacon

class Region(val uniqueId: String, val id1: Identifier?, val id2: Identifier?, val id3: Identifier?) {

    fun matchesBeacon(beacon: Beacon): Boolean =
        (id1 == null || id1 == beacon.id1) && (id2 == null || id2 == beacon.id2) && (id3 == null || id3 == beacon.id3)

    override fun equals(other: Any?) = other is Region && other.uniqueId == uniqueId

    override fun hashCode() = uniqueId.hashCode()

    override fun toString() = "$uniqueId id1: $id1 id2: $id2 id3: $id3"
}
