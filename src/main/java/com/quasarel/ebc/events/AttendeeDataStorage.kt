/*
 * Serves attendee lists per event from an in-memory cache when one is present, and otherwise
 * fetches them remotely, storing each fetched list in the cache. The other methods pass
 * invalidation and single-attendee writes to the cache.
 */
package com.quasarel.ebc.events

import com.quasarel.ebc.data.AttendeeDto
import io.reactivex.Observable

class AttendeeDataStorage(private val cacheStorage: AttendeeDataStorageCache = AttendeeDataStorageCache(),
                          private val remoteStorage: AttendeeDataStorageRemote = AttendeeDataStorageRemote()) {

    fun getAttendeesByEventId(eventId: String): Observable<List<AttendeeDto>> {
        // The cache is read when this method is called, not on subscription, so an Observable
        // returned before a cache fill still goes remote.
        val cachedUsers = cacheStorage.getAttendeesByEventId(eventId)
        return if (cachedUsers != null) {
            Observable.just(cachedUsers)
        } else {
            remoteStorage
                    .getAttendeesByEventId(eventId)
                    .doOnNext { users -> cacheStorage.addAttendeesForEventId(eventId, users) }
        }
    }

    fun clearCache() {
        cacheStorage.clearCache()
    }

    fun invalidateUsersByEventId(eventId: String) {
        cacheStorage.invalidateAttendeesByEventId(eventId)
    }

    fun cacheAttendee(eventId: String, attendee: AttendeeDto) {
        cacheStorage.cacheAttendee(eventId, attendee)
    }
}
