/*
 * Forwards event requests unchanged to the customer engagement service. The list calls return the
 * EventWrapper, whose docs set the storage layer extracts and caches.
 */
package com.quasarel.ebc.events

import com.quasarel.ebc.data.EventDto
import com.quasarel.ebc.data.EventWrapper
import com.quasarel.ebc.services.CustomerEngagementService
import com.quasarel.ebc.services.CustomerEngagementServiceFactory
import io.reactivex.Observable

internal class EventDataStorageRemote(
        private val customerService: CustomerEngagementService = CustomerEngagementServiceFactory.customerEngagementService) {

        fun getEvent(id: String): Observable<EventDto> {
                return customerService.getEvent(id)
        }

        /**
         * This default filter matches the default in EventDataStorage.getEventsForUser.
         */
        fun getEventsForUser(userId: String, eventTypesToShow: String = "published"): Observable<EventWrapper> {
                return customerService.getEventsForUser(userId, eventTypesToShow)
        }

        fun getUpcomingEventsForUser(userId: String): Observable<EventWrapper> {
                return customerService.getUpcomingEventsForUser(userId)
        }
}
