/*
 * Signs ANN in and fills what several repositories keep: an event, the floor plans, person 201, a
 * seen event id, an attachment row and the check-in protector. Dart then logs her out through the
 * AUTH channel while a WebPageActivity is open. The test checks that the session ended, the topic
 * operations gained a second entry, the seen ids and the attachment are gone, and the protector
 * reports no trigger today. Signing in again and repeating the three reads must reach the server a
 * second time each, which shows the kept copies were dropped.
 */
package com.quasarel.ebc.login

import com.quasarel.ebc.ANN
import com.quasarel.ebc.ANN_PIN
import com.quasarel.ebc.AUTH
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.atclabs.exploretheatc.FloorPlanRepositoryFactory
import com.quasarel.ebc.attachments.AttachmentsDatabaseFactory
import com.quasarel.ebc.attachments.AttachmentsRoomEntity
import com.quasarel.ebc.data.EventRepositoryFactory
import com.quasarel.ebc.deliver
import com.quasarel.ebc.eventdetails.WebPageActivity
import com.quasarel.ebc.location.SameDayProtectorFactory
import com.quasarel.ebc.signIn
import com.quasarel.ebc.tapInTabBar
import com.quasarel.ebc.topicOperations
import com.quasarel.ebc.users.UserRepositoryFactory
import io.flutter.plugin.common.BinaryMessenger.Answer
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SessionEndTest : AppTest() {

    @Test
    fun `J16 logging out from a screen clears what every session listener keeps`() {
        signIn(ANN, ANN_PIN)
        // What Ann's screens kept: an event and the floor plans, a seen event, a download, today's check-in
        val events = EventRepositoryFactory.eventRepository
        val floorPlans = FloorPlanRepositoryFactory.floorPlanRepository
        // Each of these three reads is counted in the server log at the end of the test; this
        // first round puts one of each in the log.
        events.getEvent("event-1").blockingFirst()
        floorPlans.fetchFloorPlans(false).blockingFirst()
        val people = UserRepositoryFactory.userRepository
        people.getPersonById(201, false).blockingFirst()
        events.markEventAsSeen("event-1")
        val downloads = AttachmentsDatabaseFactory.attachmentsDatabase.attachmentsRoomDao()
        // The insert runs on Schedulers.io(), and blockingAwait holds the test until the row is
        // written, so the row exists before the logout.
        Completable.fromAction { downloads.insert(AttachmentsRoomEntity("attachment-1", "content://downloads/1")) }
            .subscribeOn(Schedulers.io()).blockingAwait()
        val checkIn = SameDayProtectorFactory.beaconEntryProtector
        // This is the protector's starting value, read before the logout.
        assertFalse(checkIn.hasTriggeredToday())
        settle()
        assertEquals(listOf("event-1"), events.getSeenEventIds().blockingFirst())

        // Dart logs Ann out while a web page is open over the tab bar
        Robolectric.buildActivity(WebPageActivity::class.java,
            tapInTabBar("launchUrl", hashMapOf("url" to "https://www.company.example/news", "title" to "News"))).setup()
        // deliver returns the channel's answer, and logoutUser must answer Success(true).
        assertEquals(Answer.Success(true), deliver(AUTH, "logoutUser"))
        settle()

        assertFalse(SessionManagerContainer.sessionManager.hasValidSession())
        // After the logout the list holds exactly two operations: the sign-in's "S!101" and then
        // "U!101".
        assertEquals(listOf("S!101", "U!101"), topicOperations())
        assertEquals(emptyList<String>(), events.getSeenEventIds().blockingFirst())
        // runCatching turns the thrown error into isFailure, so the lookup of the removed row must
        // fail rather than return it.
        assertTrue(runCatching { downloads.getAttachmentById("attachment-1").blockingGet() }.isFailure)
        assertFalse(checkIn.hasTriggeredToday())
        // Signed in again, the screens' reads go back to the server
        signIn(ANN, ANN_PIN)
        events.getEvent("event-1").blockingFirst()
        floorPlans.fetchFloorPlans(false).blockingFirst()
        people.getPersonById(201, false).blockingFirst()
        // Each prefix ends with the space that comes before " -> status" in a log line, so
        // "event-1" cannot match a longer path. A count of 2 means one request before the logout
        // and one after it.
        assertEquals(listOf(2, 2, 2), listOf("GET /corporate-events/events/event-1 ", "GET /corporate-events/floor-plans ",
            "GET /corpsite/profiles/201 ")
            .map { request -> server.state.log.count { it.startsWith(request) } })
    }
}
