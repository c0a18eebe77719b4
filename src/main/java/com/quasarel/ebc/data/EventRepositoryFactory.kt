/*
 * Holds the shared EventRepository, replaceable by assigning a new instance.
 */
package com.quasarel.ebc.data

object EventRepositoryFactory {
    /**
     * Built on first access, after EventsDatabaseFactory.eventsDatabase must be set.
     */
    var eventRepository = EventRepository()
}
