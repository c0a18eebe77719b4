/*
 * Loads an event with its participants from the customer engagement service and emits only the
 * participant list.
 */
package com.quasarel.ebc.events

import com.quasarel.ebc.data.AttendeeDto
import com.quasarel.ebc.services.CustomerEngagementService
import com.quasarel.ebc.services.CustomerEngagementServiceFactory
import io.reactivex.Observable

class AttendeeDataStorageRemote(
    private val customerService: CustomerEngagementService = CustomerEngagementServiceFactory.customerEngagementService) {

    fun getAttendeesByEventId(eventId: String): Observable<List<AttendeeDto>> {
        return customerService
            .getEventWithParticipants(eventId)
            .map { event -> event.participants ?: listOf() }
    }
}
