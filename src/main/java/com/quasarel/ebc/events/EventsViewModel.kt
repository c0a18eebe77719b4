/*
 * Joins the repository's events with the ids of events already seen into SeenEventDto lists
 * delivered on the main scheduler. It also forwards seen marks to the repository.
 */
package com.quasarel.ebc.events

import com.quasarel.ebc.data.EventDto
import com.quasarel.ebc.data.EventRepository
import com.quasarel.ebc.data.EventRepositoryFactory

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

class EventsViewModel(
        private val eventRepository: EventRepository = EventRepositoryFactory.eventRepository,
        private val mainScheduler: Scheduler = AndroidSchedulers.mainThread()
) {

    fun getEvents(refresh: Boolean, eventsTypesToShow: String = "published"): Observable<List<SeenEventDto>> {
        val eventsObservable = eventRepository.getEvents(eventsTypesToShow, refresh)
        val seenEventsObservable = eventRepository.getSeenEventIds()
        // combineLatest waits until both sources have emitted once, then emits a freshly mapped
        // list whenever either source emits. An event's seen flag is true when its id is in the
        // seen-id list.
        return Observable.combineLatest(eventsObservable, seenEventsObservable, BiFunction<Set<EventDto>, List<String>, List<SeenEventDto>> { events, seenEventIds ->
                events.map { SeenEventDto(it, seenEventIds.contains(it.id)) }
        }).observeOn(mainScheduler)
    }

    fun markEventAsSeen(eventId: String) {
        eventRepository.markEventAsSeen(eventId)
    }
}
