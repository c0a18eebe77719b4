/*
 * Resolves events from EventDataStorageCache first and falls back to EventDataStorageRemote,
 * writing every remote result into the cache before passing it on. Single events, the full event
 * set and the upcoming set each have their own cache slot and invalidation call. Each cache check
 * happens when the method is called, so an Observable returned before a cache fill still goes
 * remote.
 */
package com.quasarel.ebc.events

import com.quasarel.ebc.data.EventDto
import io.reactivex.Observable

/**
 * Represents an access point for [EventDto].
 * It contains all caching/persistence logic.
 */
internal class EventDataStorage(
        private val cacheStorage: EventDataStorageCache = EventDataStorageCache(),
        private val remoteStorage: EventDataStorageRemote = EventDataStorageRemote()) {

        fun getEvent(eventId: String): Observable<EventDto> {
                val cachedEvent = cacheStorage.getEvent(eventId)
                return cachedEvent?.run {
                        Observable.just(cachedEvent)
                } ?: remoteStorage
                        .getEvent(eventId)
                        .doOnNext { event -> cacheStorage.addEvent(event) }
        }

        fun getEventsForUser(userId: String, eventTypesToShow: String = "published"): Observable<Set<EventDto>> {
                // The cached set is not keyed by userId or eventTypesToShow, so once filled it
                // answers every caller until invalidateEvents or clearCache runs.
                val cachedEvents = cacheStorage.getEvents()
                return cachedEvents?.run {
                        Observable.just(cachedEvents)
                } ?: remoteStorage
                        .getEventsForUser(userId, eventTypesToShow)
                        .doOnNext { cacheStorage.addEvents(it.docs) }
                        .map { events -> events.docs }
        }

        fun getUpcomingEventsForUser(userId: String): Observable<Set<EventDto>> {
                // Like the full set, the upcoming cache ignores userId.
                val cachedEventDocs = cacheStorage.getUpcomingEvents()
                return cachedEventDocs?.run {
                        Observable.just(cachedEventDocs)
                } ?: remoteStorage
                        .getUpcomingEventsForUser(userId)
                        .doOnNext { cacheStorage.addUpcomingEvents(it.docs) }
                        .map { events -> events.docs }
        }

        fun clearCache() {
                cacheStorage.clearCache()
        }

        fun invalidateEvent(eventId: String) {
                cacheStorage.invalidateEvent(eventId)
        }

        fun invalidateEvents() {
                cacheStorage.invalidateEvents()
        }

        fun invalidateUpcomingEvents() {
                cacheStorage.invalidateUpcomingEvents()
        }

        fun hasEvent(eventId: String): Boolean {
                return cacheStorage.hasEvent(eventId)
        }
}
