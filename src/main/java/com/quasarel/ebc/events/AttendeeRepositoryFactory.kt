/*
 * Holds one AttendeeRepository, built with default dependencies when this object first
 * initializes.
 */
package com.quasarel.ebc.events

object AttendeeRepositoryFactory {
    private val attendeeRepository = AttendeeRepository()

    fun getAttendeeRepository(): AttendeeRepository {
        return attendeeRepository
    }
}
