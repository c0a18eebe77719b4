/*
 * Keeps attendee lists keyed by event ID in a map guarded by the instance monitor, so every read
 * and write is serialized.
 */
package com.quasarel.ebc.events

import com.quasarel.ebc.data.AttendeeDto

class AttendeeDataStorageCache {

    private val usersByEventId: MutableMap<String, List<AttendeeDto>> = mutableMapOf()

    @Synchronized
    fun addAttendeesForEventId(eventId: String, users: List<AttendeeDto>) {
        usersByEventId[eventId] = users
    }

    @Synchronized
    fun getAttendeesByEventId(eventId: String): List<AttendeeDto>? {
        return usersByEventId[eventId]
    }

    @Synchronized
    fun clearCache() {
        usersByEventId.clear()
    }

    @Synchronized
    fun invalidateAttendeesByEventId(eventId: String) {
        usersByEventId.remove(eventId)
    }

    @Synchronized
    fun cacheAttendee(eventId: String, attendee: AttendeeDto) {
        // Appending with plus builds a new list. If the event has no entry yet, it gets a
        // one-element list, which later reads return instead of going remote.
        val currentUsersForEvent = usersByEventId[eventId]
        usersByEventId[eventId] = if (currentUsersForEvent != null) {
            currentUsersForEvent.plus(attendee)
        } else {
            listOf(attendee)
        }
    }
}
