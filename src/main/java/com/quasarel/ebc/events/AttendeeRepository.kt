/*
 * Exposes attendee lists as sets on the IO scheduler and can drop an event's cached list first.
 * The invalidate hook from its listener base clears the whole attendee cache.
 */
package com.quasarel.ebc.events

import com.quasarel.ebc.data.AbstractSessionInvalidationListener
import com.quasarel.ebc.data.AttendeeDto
import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

class AttendeeRepository(private val attendeeDataStorage: AttendeeDataStorage = AttendeeDataStorage(),
                         private val ioScheduler: Scheduler = Schedulers.io(),
                         sessionManager: SessionManager = SessionManagerContainer.sessionManager) : AbstractSessionInvalidationListener(sessionManager) {

    override fun invalidate() {
        attendeeDataStorage.clearCache()
    }

    fun getAttendeesForEvent(eventId: String, refresh: Boolean): Observable<Set<AttendeeDto>> {
        if (refresh) {
            // Runs before the storage lookup below, so that lookup misses the cache and goes
            // remote.
            attendeeDataStorage.invalidateUsersByEventId(eventId)
        }
        return attendeeDataStorage
                .getAttendeesByEventId(eventId)
                .map { users -> users.toSet() }
                .subscribeOn(ioScheduler)
    }

    fun cacheAttendee(eventId: String, attendee: AttendeeDto) {
        attendeeDataStorage.cacheAttendee(eventId, attendee)
    }
}
