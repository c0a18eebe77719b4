/*
 * Attaches EventsPresenter to a view that records what it is shown and checks the events it asks
 * the mock server for. The statuses it requests depend on whether the signed-in user is internal
 * or external. The events come back split into upcoming, recent and unpublished lists with seen
 * flags. statusesAsked decodes the status query from the server log. The first test also marks an
 * event seen twice and refreshes, and it requires no Rx or view errors. The second checks that a
 * requested event id opens that event's details.
 */
package com.quasarel.ebc.events

import com.quasarel.ebc.ANN
import com.quasarel.ebc.ANN_PIN
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.analytics.AnalyticsScreen
import com.quasarel.ebc.data.EventsDatabaseFactory
import com.quasarel.ebc.server.Event
import com.quasarel.ebc.server.Participant
import com.quasarel.ebc.settleUntil
import com.quasarel.ebc.signIn
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.Closeable
import java.net.URLDecoder
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test

class EventsPresenterTest : AppTest() {

    /** The caller's view: keeps what the presenter shows. */
    private class ShownEvents : EventsView {
        /**
         * These lists stay null until the presenter sets them, so settleUntil can wait for the
         * first delivery.
         */
        var upcoming: List<SeenEventDto>? = null
        var recent: List<SeenEventDto>? = null
        var unpublished: List<SeenEventDto>? = null
        var statusShown: Boolean? = null
        var launched: Pair<String, String>? = null
        val hidden = mutableListOf<String>()
        val errors = mutableListOf<Throwable>()

        override fun setUpcomingEvents(upcomingEvents: List<SeenEventDto>) { upcoming = upcomingEvents }
        override fun setRecentEvents(recentEvents: List<SeenEventDto>) { recent = recentEvents }
        override fun setUnpublishedEvents(unpublishedEvents: List<SeenEventDto>) { unpublished = unpublishedEvents }
        /**
         * A "no events" message is recorded as "all" among the hidden entries.
         */
        override fun showNoEventsMessage() { hidden += "all" }
        override fun hideNoEventsMessage() {}
        override fun showNoRecentEventsMessage() { hidden += "recent" }
        override fun hideUpcomingEvents() { hidden += "upcoming" }
        override fun hideUnpublishedEvents() { hidden += "unpublished" }
        override fun showEventStatus(showEventStatus: Boolean) { statusShown = showEventStatus }
        override fun launchEventDetails(eventId: String, eventName: String) { launched = eventId to eventName }
        override fun handleError(e: Throwable) { errors += e }
        override fun showLoadingIndicator() {}
        override fun hideLoadingIndicator() {}
        override fun showNetworkError(): Closeable? = null
        override fun showUnknownError(): Closeable? = null
        override fun logout() {}
        override val screenName: AnalyticsScreen? = null
        override var currentError: Closeable? = null
    }

    /**
     * Pairs each event id with its seen flag; the !! fails if the list was never delivered.
     */
    private fun List<SeenEventDto>?.ids() = this!!.map { it.eventDto.id to it.seen }

    /**
     * For example, a log line with "/events?status=published%2Cdraft" decodes to
     * "published,draft".
     */
    private fun statusesAsked() = server.state.log.filter { "/events?" in it }.map { URLDecoder.decode(it, "UTF-8").substringAfter("status=").substringBefore(" ") }

    @Test
    fun `J22 an internal user's events are split into upcoming, recent and unpublished with seen flags`() {
        val rxErrors = mutableListOf<Throwable>()
        // Errors that RxJava cannot deliver are caught here, so the last assertion fails on them.
        RxJavaPlugins.setErrorHandler { rxErrors += it }
        signIn("carla.diaz@vendor.example", "C4R1A9")
        // A cancelled event one day ahead (86,400,000 ms), with participant 201.
        server.state.events += Event(id = "event-4", title = "Cancelled Review", status = "cancelled",
            startDate = Date(System.currentTimeMillis() + 86_400_000), participants = mutableListOf(Participant(201)))
        val view = ShownEvents()
        val presenter = EventsPresenter()

        presenter.attachView(view, true)
        settleUntil { view.upcoming != null }
        // A single events request asks for all five statuses at once.
        assertEquals(listOf("published,draft,requested,planning,cancelled"), statusesAsked())
        assertEquals(true, view.statusShown)
        // The cancelled event does not appear among the upcoming events.
        assertEquals(listOf("event-1" to false), view.upcoming.ids())
        assertEquals(listOf("event-3" to false), view.recent.ids())
        assertEquals(listOf("event-2" to false), view.unpublished.ids())

        // Marking an event seen a second time replaces its row.
        presenter.markEventAsSeen("event-1")
        // Waits until the first seen row is stored, so the second mark acts on an existing row.
        settleUntil { EventsDatabaseFactory.eventsDatabase.eventsRoomDao().getAll().subscribeOn(Schedulers.io()).blockingGet().isNotEmpty() }
        presenter.markEventAsSeen("event-1")
        settle()
        presenter.refresh()
        // Waits for the refresh to replace the earlier upcoming list.
        settleUntil { view.upcoming.ids() != listOf("event-1" to false) }
        assertEquals(listOf("event-1" to true), view.upcoming.ids())
        assertEquals(listOf("event-2" to false), view.unpublished.ids())
        // Marking the same event twice left no error behind, either in Rx or in the view.
        assertEquals(listOf<Throwable>(), rxErrors + view.errors)
    }

    @Test
    fun `J22 an external user sees the published events and the requested one opens`() {
        signIn(ANN, ANN_PIN)
        val view = ShownEvents()

        // The requested id makes the presenter open that event's details, with its title.
        EventsPresenter(requestedEventId = "event-3").attachView(view, true)
        settleUntil { view.upcoming != null }
        // This user's request asks only for published events.
        assertEquals(listOf("published"), statusesAsked())
        assertEquals(false, view.statusShown)
        assertEquals("event-3" to "Acme Kickoff", view.launched)
        assertEquals(listOf("event-1" to false), view.upcoming.ids())
        assertEquals(listOf("event-3" to false), view.recent.ids())
        // Only the unpublished section is hidden; the recent list is still set.
        assertEquals(listOf("unpublished"), view.hidden)
    }
}
