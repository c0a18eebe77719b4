/*
 * Turns successive ranging results into enter and exit events for distinct beacons, keeping the
 * currently ranged set in rangedBeacons between callbacks. Each callback works out which
 * recognised beacons appeared and which disappeared, passes the first new one to the
 * ProximityHandler, logs entry and exit analytics, and then updates the set. exitedRegion closes
 * out beacons without a ranging pass and logs their dwell time. Beacons are matched by UUID, major
 * and minor only, because each callback builds fresh FoundBeacon objects with new session ids and
 * times.
 */
package com.quasarel.ebc.location.proximity

import android.util.Log
import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.analytics.BeaconRangeEntered
import com.quasarel.ebc.analytics.BeaconRangeExited
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region
import org.joda.time.DateTime

class EbcBeaconRanger(
  private val proximityHandler: ProximityHandler,
  private val analytics: Analytics = AnalyticsFactory.analytics
) : RangeNotifier {

  /**
   * Holds the FoundBeacon from the first sighting, so its sessionUUID and entryTime persist until
   * the beacon leaves; copies built from later sightings are discarded.
   */
  private var rangedBeacons = mutableListOf<FoundBeacon>()

  override fun didRangeBeaconsInRegion(
    beacons: Collection<Beacon>,
    region: Region?
  ) {
    val enteredRange = mutableListOf<FoundBeacon>()
    beacons.forEach { beacon ->
      val foundBeacon = FoundBeacon.from(beacon)
      // Only the first sighting of each UUID, major and minor combination within one callback is
      // kept.
      if (beacon.isEbcBeacon() && enteredRange.none { foundBeacon.isSameBeaconRegion(it) }) {
        enteredRange.add(foundBeacon)
      }
    }
    val newlyRangedBeacons = enteredRange.toMutableList()
    newlyRangedBeacons.removeIf { new -> rangedBeacons.any { new.isSameBeaconRegion(it) } }
    // Only one beacon is passed to the handler, even when several appear at once.
    newlyRangedBeacons.firstOrNull()
        ?.let { beacon ->
          proximityHandler.enteredRangeForBuilding(
              beacon.major,
              beacon.minor
          )
        }
    newlyRangedBeacons.forEach {
      val major = it.major
      val minor = it.minor
      val sessionUUID = it.sessionUUID
      val entryTime = it.entryTime
      Log.d(
          "Beacon",
          "Logging entered analytic with major: $major, minor: $minor, sessionUUID: $sessionUUID, entryTime: $entryTime"
      )

      analytics.log(
          BeaconRangeEntered(
              major,
              minor,
              sessionUUID,
              entryTime
          )
      )
    }
    val leftRange = rangedBeacons.toMutableList()
    // A beacon counts as left when it is absent from this callback's filtered results, so an empty
    // callback exits every ranged beacon.
    leftRange.removeIf { old -> enteredRange.any { old.isSameBeaconRegion(it) } }
    leftRange.forEach {
      val major = it.major
      val minor = it.minor
      val entryTime = it.entryTime
      val dwellTimeString = dwellTimeString(entryTime)
      val exitTime = DateTime()
      rangedBeacons.remove(it)

      Log.d(
          "Beacon",
          "Logging exited analytic with major: $major, minor: $minor, dwellTime: $dwellTimeString, entryTime: $entryTime, exitTime: $exitTime"
      )

      analytics.log(
          BeaconRangeExited(
              major,
              minor,
              it.sessionUUID,
              dwellTimeString,
              exitTime
          )
      )
    }
    newlyRangedBeacons.forEach { rangedBeacons.add(it) }

  }

  private fun dwellTimeString(entryTime: DateTime?): String? {
    entryTime?.let {
      // For example, 125000 ms gives 2 minutes and 5 seconds, formatted as "2:05".
      val millis = DateTime().toDate().time - it.toDate().time
      val minutes = millis / 1000 / 60
      val seconds = "%02d".format(millis / 1000 % 60)
      return "$minutes:$seconds"
    }
    return null
  }

  fun exitedRegion(region: Region?) {
    region?.let { exitedRegion ->
      val proximityUUID = exitedRegion.id1?.toString()
      val exitingBeacons = mutableListOf<FoundBeacon>()
      // A region without a first identifier exits every ranged beacon; otherwise only beacons
      // whose UUID string matches are exited.
      rangedBeacons.filter { proximityUUID == null || it.proximityUUID == proximityUUID }
          .forEach {
            val entryTime = it.entryTime
            val dwellTime = dwellTimeString(entryTime)
            val major = it.major
            val minor = it.minor
            val exitTime = DateTime()
            Log.d(
                "Beacon",
                "Logging exited analytic with major: $major, minor: $minor, dwellTime: $dwellTime, entryTime: $entryTime, exitTime: $exitTime"
            )
            analytics.log(
                BeaconRangeExited(
                    major,
                    minor,
                    it.sessionUUID,
                    dwellTime,
                    exitTime
                )
            )
            exitingBeacons.add(it)
          }
      rangedBeacons.removeAll(exitingBeacons)
    }
  }
}
