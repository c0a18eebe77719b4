/*
 * Drives the events screen. On attach or refresh it shows a loading indicator and loads the
 * current user. Whether that user is internal sets which event statuses to request, and then the
 * events are loaded and split into upcoming, recent and unpublished lists for the view. The user
 * step always runs before the event step, because eventTypesToShow is set by the first step and
 * read by the second. Every subscription goes into compositeDisposable, which is cleared when the
 * view detaches. A requested event id, if given, opens that event's details after the first
 * successful load and is then dropped.
 */
package com.quasarel.ebc.events

import com.quasarel.ebc.EbcPresenter
import com.quasarel.ebc.data.EventStatus
import com.quasarel.ebc.data.EventType
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.users.UserByIdViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

import org.joda.time.DateTime

class EventsPresenter(private var requestedEventId: String? = null,
                      private val eventsViewModel: EventsViewModel = EventsViewModel(),
                      private val timeProvider: () -> DateTime = { DateTime.now() },
                      private val userViewModel: UserByIdViewModel = UserByIdViewModel(SessionManagerContainer.sessionManager.session.userId))
    : EbcPresenter<EventsView>() {
    val compositeDisposable = CompositeDisposable()
    // Starts as published only and is overwritten by each user load before any event request reads
    // it.
    var eventTypesToShow = "published"

    // firstAttach is passed on as the refresh flag to both the user request and the event request.
    override fun onViewAttached(firstAttach: Boolean) {
        loadUser(firstAttach)
    }

    override fun onViewDetached() {
        compositeDisposable.clear()
    }

    override fun refresh() {
        loadUser(true)
    }

    private fun loadUser(refresh: Boolean) {
        view?.showLoadingIndicator()
        // A failed user lookup falls back to non-internal through onErrorReturn, so only published
        // events are requested and the event load still runs.
        compositeDisposable += userViewModel
                .getUser(refresh)
                .map { it.isInternal }
                .onErrorReturn { false }
                .subscribe { isInternal ->
                    // Internal users also see events that are not yet published
                    eventTypesToShow = if (isInternal) "published,draft,requested,planning,cancelled" else "published"
                    view?.showEventStatus(isInternal)
                    // The event load starts inside the user callback so that it sees the status
                    // filter just chosen.
                    loadEvents(refresh)
                }
    }

    private fun loadEvents(refresh: Boolean) {
        compositeDisposable += eventsViewModel
                .getEvents(refresh, eventTypesToShow).subscribe({ onEventsSuccess(it) }, { onEventsFailure(it) })
    }

    private fun onEventsSuccess(data: List<SeenEventDto>) {
        val events = mapEventDtoToEvents(data)
        // This uses the unfiltered data, so a requested template or cancelled event can still be
        // opened even though it never appears in the lists.
        launchRequestedEvent(data)
        // The emptiness check runs after the filtering, so a response holding only templates or
        // cancelled events shows the no-events message.
        if (events.isEmpty()) {
            view?.showNoEventsMessage()
        } else {
            view?.hideNoEventsMessage()
            populateComingEvents(events)
            populateRecentEvents(events)
            populateUnpublishedEvents(events)
        }
        view?.hideLoadingIndicator()
    }

    private fun launchRequestedEvent(seenEvents: List<SeenEventDto>) {
        if (requestedEventId != null) {
            val eventToLaunch = seenEvents.find { it.eventDto.id == requestedEventId }
            eventToLaunch?.let { view?.launchEventDetails(it.eventDto.id, it.eventDto.title) }
            // The id is cleared whether or not a match was found, so later refreshes never open it
            // again.
            requestedEventId = null
        }
    }

    private fun onEventsFailure(e: Throwable) {
        view?.handleError(e)
    }

    // A click is forwarded straight to the view without any lookup.
    fun eventClicked(eventId: String, eventName:String) {
        view?.launchEventDetails(eventId, eventName)
    }

    fun markEventAsSeen(eventId: String) {
        eventsViewModel.markEventAsSeen(eventId)
    }

    private fun mapEventDtoToEvents(allEvents: List<SeenEventDto>): Events {
        // Templates and cancelled events are dropped even for internal users who request cancelled
        // ones. The partition puts ended events in first and the rest in second.
        val endedAndNotEnded = allEvents
                .filterNot { it.eventDto.eventTypeId == EventType.TEMPLATE.value  || it.eventDto.status == EventStatus.CANCELLED.value }
                .partition { it.eventDto.hasEnded(timeProvider.invoke()) }
        // Among events that have not ended, any status other than published goes to unpublished.
        // For example, a future draft lands there and a future published event goes to upcoming.
        val (unpublishedEvents, upcomingEvents) = endedAndNotEnded.second.partition {
            EventStatus.PUBLISHED.value != it.eventDto.status
        }
        // Upcoming and unpublished are sorted oldest start first, while recent (ended) events are
        // sorted newest first.
        return Events(upcomingEvents.sortedBy { it.eventDto.startDate },
                endedAndNotEnded.first.sortedByDescending { it.eventDto.startDate },
                unpublishedEvents.sortedBy { it.eventDto.startDate })
    }

    // An empty recent list shows a message, whereas empty upcoming or unpublished lists hide their
    // whole section.
    private fun populateRecentEvents(events: Events) {
        if (events.recentEvents.isEmpty()) {
            view?.showNoRecentEventsMessage()
        } else {
            view?.setRecentEvents(events.recentEvents)
        }
    }

    private fun populateComingEvents(events: Events) {
        if (events.upcomingEvents.isEmpty()) {
            view?.hideUpcomingEvents()
        } else {
            view?.setUpcomingEvents(events.upcomingEvents)
        }
    }

    private fun populateUnpublishedEvents(events: Events) {
        if (events.unpublishedEvents.isEmpty()) {
            view?.hideUnpublishedEvents()
        } else {
            view?.setUnpublishedEvents(events.unpublishedEvents)
        }
    }
}
