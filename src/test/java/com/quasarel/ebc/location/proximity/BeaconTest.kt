/*
 * Tests beacon-based automatic check-in: scans are fed to the app's beacon manager, and the
 * check-in requests, notifications, analytics events and region state that follow are checked.
 * Each scan() hands the manager one scan result and settles, so entries and exits are driven by
 * the sequence of scans: a scan with beacons enters the region and an empty one leaves it. The
 * tests cover which beacons trigger a check-in, the once-a-day rule kept through shared
 * preferences, and a refused check-in that is retried on the next entry.
 */
package com.quasarel.ebc.location.proximity

import com.google.firebase.analytics.FirebaseAnalytics
import com.quasarel.ebc.ANN
import com.quasarel.ebc.ANN_PIN
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.app
import com.quasarel.ebc.location.SameDayProtector
import com.quasarel.ebc.notifications.NotificationChannels
import com.quasarel.ebc.notifications.postedNotifications
import com.quasarel.ebc.notifications.tap
import com.quasarel.ebc.settleUntil
import com.quasarel.ebc.signIn
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Identifier
import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat
import org.junit.Assert.assertEquals
import org.junit.Test

class BeaconTest : AppTest() {

    /** The beacon manager the app's start bound. */
    private val beaconManager get() = BeaconManager.getInstanceForApplication(app)

    /**
     * All test beacons share one UUID and differ only in major and minor.
     */
    private fun ebcBeacon(major: Int, minor: Int) =
        Beacon(Identifier.parse("F7BD15B0-4F8D-11E7-B114-B2F933D5FE66"), Identifier.parse("$major"), Identifier.parse("$minor"))

    private fun scan(vararg beacons: Beacon) {
        // The list is given to the manager as one scan result; an empty list means no beacon is in
        // range.
        beaconManager.deliverScan(beacons.toList())
        settle()
    }

    /**
     * Returns the parameter bundles of every analytics event with that name, oldest first.
     */
    private fun events(name: String) = FirebaseAnalytics.getInstance(app).events.filter { it.name == name }.map { it.params!! }

    private fun checkInRequests() = server.state.log.filter { it.startsWith("POST /guest-registration-api/check-ins") }

    @Test
    fun `J18 the first building beacon in range checks the user in and leaving the region logs the exits`() {
        signIn(ANN, ANN_PIN)
        // Signing in leaves exactly one monitored region.
        assertEquals(listOf("atcConnect"), beaconManager.monitoredRegions.map { it.uniqueId })

        // A beacon of group 1000 or above is only logged; the first new one under it checks in.
        scan(ebcBeacon(1000, 34))
        // The first beacon seen enters the monitored region, which starts ranging.
        assertEquals(listOf("atcConnect"), beaconManager.rangedRegions.map { it.uniqueId })
        // A major of 1000 gives no check-in.
        assertEquals(listOf<String>(), checkInRequests())
        scan(ebcBeacon(1000, 34), ebcBeacon(1, 34))
        settleUntil { postedNotifications().isNotEmpty() }
        // The only check-in carries the visit, the beacon's minor 34 as building code, and user
        // 101.
        val checkIn = server.state.checkIns.single()
        assertEquals(listOf("visit-1", "34", "101"), listOf(checkIn.visitId, "${checkIn.buildingCode}", "${checkIn.userId}"))
        // Each beacon's entry is logged once, in the order the beacons first appeared.
        assertEquals(listOf(1000 to 34, 1 to 34), events("beacon_range_entered").map { it.getInt("major") to it.getInt("minor") })
        assertEquals("visit-1", events("automatic_check_in").single().getString("visit_id"))

        val notification = postedNotifications().single()
        assertEquals("Skip the kiosk", notification.extras.getString("android.title"))
        assertEquals(NotificationChannels.Channels.CHECK_IN.id, notification.channelId)
        assertEquals("https://www.company.example/events", tap(notification))

        // The monitored region has no identifiers: its exit ends ranging and logs both beacons' exits.
        scan()
        // The empty scan exits the region: ranging stops, and exits are logged for both beacons.
        assertEquals(listOf<Any>(), beaconManager.rangedRegions.toList())
        assertEquals(setOf(1000 to 34, 1 to 34), events("beacon_range_exited").map { it.getInt("major") to it.getInt("minor") }.toSet())
    }

    @Test
    fun `J18 the check-in runs once a day, and last year's on this day is not today's`() {
        signIn(ANN, ANN_PIN)
        // The last trigger is stored as an ISO date-time exactly one year ago: the same month and
        // day, but not today.
        app.getSharedPreferences(SameDayProtector.BEACON_PROXIMITY_PREFERENCES, 0).edit()
            .putString(SameDayProtector.LAST_TRIGGER_TIME, ISODateTimeFormat.dateTime().print(DateTime.now().minusYears(1)))
            .commit()

        scan(ebcBeacon(1, 34))
        settleUntil { postedNotifications().isNotEmpty() }
        // The stored date from last year did not stop the check-in.
        assertEquals(1, checkInRequests().size)
        // The empty scan exits the region, so the next scan is a fresh entry on the same day.
        scan()
        scan(ebcBeacon(1, 34))
        // On that second entry nothing is sent and nothing new is posted.
        assertEquals(1, checkInRequests().size)
        assertEquals(1, postedNotifications().size)
    }

    @Test
    fun `J18 a user without a phone number is refused the check-in and is tried again on the next entry`() {
        // This user has no phone number on the server.
        signIn("bob.kim@globex.example", "B0B222")

        scan(ebcBeacon(1, 34))
        settleUntil { events("check_in_insufficient_profile_data").isNotEmpty() }
        settle()
        // The server refuses with 412, and only one such request is made.
        assertEquals(listOf("POST /guest-registration-api/check-ins -> 412"), checkInRequests())
        assertEquals(1, events("check_in_insufficient_profile_data").size)
        assertEquals(0, postedNotifications().size)

        scan()
        scan(ebcBeacon(1, 34))
        // The next entry sends the check-in again, so the refusal did not count as the day's
        // check-in.
        settleUntil { checkInRequests().size == 2 }
    }
}
