/** Stand-in for AltBeacon's Beacon (not served here): a sighted beacon's three identifiers. */
package org.altbeacon.beacon

class Beacon(val id1: Identifier, val id2: Identifier, val id3: Identifier) {

    override fun toString() = "id1: $id1 id2: $id2 id3: $id3"
}
