/*
 * Keeps three synchronized views of events: a map by ID, plus optional full and upcoming sets
 * where null means not loaded and sends the storage to the remote.
 */
package com.quasarel.ebc.events

import com.quasarel.ebc.data.EventDto

internal class EventDataStorageCache {
        private var events: MutableSet<EventDto>? = null
        private var upcomingEvents: MutableSet<EventDto>? = null
        private val eventsById = mutableMapOf<String, EventDto>()

        @Synchronized
        fun addEvent(event: EventDto) {
                eventsById[event.id] = event
                // Extends the full set only once it has been loaded; while that set is null, a
                // single event goes into the map only.
                events?.add(event)
        }

        @Synchronized
        fun addEvents(newEvents: Set<EventDto>) {
                for (eventDto in newEvents) {
                        addEvent(eventDto)
                }
                // Rebuilt from the whole map, so events cached earlier by ID join it. For example,
                // with A cached and B and C added, the set holds A, B and C.
                events = mutableSetOf<EventDto>().apply {
                        addAll(eventsById.values)
                }
        }

        @Synchronized
        fun addUpcomingEvents(newEvents: Set<EventDto>) {
                for (eventDto in newEvents) {
                        addEvent(eventDto)
                }
                // Unlike addEvents, this keeps only the events of this batch.
                upcomingEvents = mutableSetOf<EventDto>().apply {
                        addAll(newEvents)
                }
        }

        @Synchronized
        fun getEvent(eventId: String): EventDto? {
                return eventsById[eventId]
        }

        @Synchronized
        fun getEvents(): MutableSet<EventDto>? {
                return events
        }

        @Synchronized
        fun getUpcomingEvents(): MutableSet<EventDto>? {
                return upcomingEvents
        }

        @Synchronized
        fun clearCache() {
                eventsById.clear()
                events = null
                upcomingEvents = null
        }

        @Synchronized
        fun invalidateEvent(eventId: String) {
                // Removes only the map entry; copies in the full and upcoming sets stay.
                eventsById.remove(eventId)
        }

        @Synchronized
        fun invalidateEvents() {
                events = null
        }

        @Synchronized
        fun invalidateUpcomingEvents() {
                upcomingEvents = null
        }

        @Synchronized
        fun hasEvent(eventId: String): Boolean {
                return eventsById.containsKey(eventId)
        }
    }
