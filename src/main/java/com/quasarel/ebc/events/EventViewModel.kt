/*
 * Wraps the event repository so each event stream delivers its results on mainScheduler, which is
 * Android's main thread unless another scheduler is injected.
 */
package com.quasarel.ebc.events

import com.quasarel.ebc.data.EventDto
import com.quasarel.ebc.data.EventRepository
import com.quasarel.ebc.data.EventRepositoryFactory
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

class EventViewModel(
    private val eventRepository: EventRepository = EventRepositoryFactory.eventRepository,
    private val mainScheduler: Scheduler = AndroidSchedulers.mainThread()
) {

    fun getEvent(eventId: String, refresh: Boolean): Observable<EventDto> {
        // Only emissions move to mainScheduler; the thread the repository does its work on is left
        // to the repository.
        return eventRepository.getEvent(eventId, refresh).observeOn(mainScheduler)
    }
}
