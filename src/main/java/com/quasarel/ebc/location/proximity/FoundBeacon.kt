/*
 * Records one sighting of a beacon: its three identifiers, a short session tag for that sighting,
 * and the time it was first seen. isSameBeaconRegion compares only the identifiers, because
 * data-class equality would also compare the tag and the time, and those differ on every sighting.
 */
package com.quasarel.ebc.location.proximity

import java.util.UUID
import org.altbeacon.beacon.Beacon
import org.joda.time.DateTime

data class FoundBeacon(
  val proximityUUID: String,
  val major: Int,
  val minor: Int,
  val sessionUUID: String,
  val entryTime: DateTime
) {
  companion object {
    fun from(beacon: Beacon): FoundBeacon {
      val proximityUUID = beacon.id1.toString()
      val major = beacon.id2.toInt()
      val minor = beacon.id3.toInt()
      val sessionUUID = UUID.randomUUID()
          .toString()
          .substring(
              0,
              6
          )
      val entryTime = DateTime()

      return FoundBeacon(
          proximityUUID,
          major,
          minor,
          sessionUUID,
          entryTime
      )
    }
  }

  fun isSameBeaconRegion(otherBeacon: FoundBeacon) =
    proximityUUID == otherBeacon.proximityUUID && major == otherBeacon.major && minor == otherBeacon.minor
}
