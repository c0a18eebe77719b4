/*
 * Serves event lists and single events as RxJava streams, loading through EventDataStorage on the
 * injected scheduler and reporting errors to analytics. Each loaded event hands its host and
 * planner to the user repository for caching. Single-event streams are memoized per id, and a Room
 * table separately records seen event ids. invalidate clears the storage cache, the memoized
 * streams and all Room tables together.
 */
package com.quasarel.ebc.data

import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.events.EventDataStorage
import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.users.UserRepository
import com.quasarel.ebc.users.UserRepositoryFactory
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap

/**
 * The no-argument constructor reads EventsDatabaseFactory.eventsDatabase, so that must be assigned
 * before the first instance is built.
 */
class EventRepository internal constructor(
    private val userRepository: UserRepository = UserRepositoryFactory.userRepository,
    private val eventDataStorage: EventDataStorage = EventDataStorage(),
    private val sessionManager: SessionManager = SessionManagerContainer.sessionManager,
    private val scheduler: Scheduler = Schedulers.io(),
    private val analytics: Analytics = AnalyticsFactory.analytics,
    private val eventDatabase: EventsDatabase = EventsDatabaseFactory.eventsDatabase
) : AbstractSessionInvalidationListener(sessionManager) {

    private val eventsRoomDao: EventsRoomDao = eventDatabase.eventsRoomDao()

    // Cached observables per event id, dropped again when loading fails
    private val eventObs = ConcurrentHashMap<String, Observable<EventDto>>()

    var upcomingEventsEnabled = true
    var upcomingEventTransitionIn = true

    /**
     * With refresh set, stored upcoming events are invalidated before the stream is built; errors
     * go to analytics and still reach the subscriber.
     */
    fun getUpcomingEvents(refresh: Boolean): Observable<Set<EventDto>> {
        if (refresh) {
            eventDataStorage.invalidateUpcomingEvents()
        }
        return eventDataStorage
                .getUpcomingEventsForUser(sessionManager.session.userId.toString())
                .subscribeOn(scheduler)
                .doOnNext(this::cacheEventUsers)
                .doOnError { analytics.handledError(Analytics.Key.LOAD_EVENTS_ERROR, it) }
    }

    /**
     * Follows the same flow as getUpcomingEvents, filtered by a status string that defaults to
     * published.
     */
    fun getEvents(eventTypesToShow: String = EventStatus.PUBLISHED.value, refresh: Boolean): Observable<Set<EventDto>> {
        if (refresh) {
            eventDataStorage.invalidateEvents()
        }
        return eventDataStorage
            .getEventsForUser(sessionManager.session.userId.toString(), eventTypesToShow)
            .subscribeOn(scheduler)
            .doOnNext(this::cacheEventUsers)
            .doOnError { analytics.handledError(Analytics.Key.LOAD_EVENTS_ERROR, it) }
    }

    fun getEvent(eventId: String, refresh: Boolean = false): Observable<EventDto> {
        if (refresh) {
            eventDataStorage.invalidateEvent(eventId)
            eventObs.remove(eventId)
        }

        // One shared, cached stream per id; since cache() would replay an error to every later
        // subscriber, the entry is removed on error so the next call rebuilds it.
        return eventObs.getOrPut(eventId) {
            eventDataStorage.getEvent(eventId)
                    .doOnError { eventObs.remove(eventId) }
                    .doOnError { analytics.handledError(Analytics.Key.LOAD_EVENT_ERROR, it) }
                    .doOnNext(this::cacheEventUsers)
                    .subscribeOn(scheduler)
                    .cache()
        }
    }

    /**
     * A missing id drops the whole cache, not only that event.
     */
    fun resetEventsIfEventDoesNotExist(eventId: String) {
        if (!eventDataStorage.hasEvent(eventId)) {
            invalidate()
        }
    }

    override fun invalidate() {
        eventDataStorage.clearCache()
        eventObs.clear()
        // Room table clearing runs on the scheduler, off the calling thread.
        scheduler.scheduleDirect { eventDatabase.clearAllTables() }
    }

    private fun cacheEventUsers(events: Set<EventDto>) = events.forEach { cacheEventUsers(it) }

    private fun cacheEventUsers(event: EventDto) {
        event.host?.let {
            userRepository.cacheUser(it)
        }
        event.planner?.let {
            userRepository.cacheUser(it)
        }
    }

    fun markEventAsSeen(eventId: String) {
        scheduler.scheduleDirect {
            val eventRoomEntity = EventRoomEntity(eventId)
            eventsRoomDao.insert(eventRoomEntity)
        }
    }

    /**
     * The DAO returns a Single, so this emits the id list once and completes.
     */
    fun getSeenEventIds(): Observable<List<String>> {
        return eventsRoomDao.getAll()
            .map { it.map { eventRoomEntity -> eventRoomEntity.eventId } }
            .subscribeOn(scheduler)
            .toObservable()
    }
}
