/*
 * Holds the events database, which must be assigned before use or access throws.
 */
package com.quasarel.ebc.data

object EventsDatabaseFactory {
    lateinit var eventsDatabase: EventsDatabase
}
