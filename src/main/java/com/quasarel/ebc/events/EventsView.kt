/*
 * Defines the screen contract the presenter drives: it receives sorted event lists, toggles empty
 * messages and sections, opens event details, and shows statuses for internal users.
 */
package com.quasarel.ebc.events

import com.quasarel.ebc.request.RequestBaseView

interface EventsView : RequestBaseView {
    fun setUpcomingEvents(upcomingEvents: List<SeenEventDto>)
    fun setRecentEvents(recentEvents: List<SeenEventDto>)
    fun showNoEventsMessage()
    fun hideNoEventsMessage()
    fun showNoRecentEventsMessage()
    fun hideUpcomingEvents()
    fun launchEventDetails(eventId: String, eventName: String)
    fun setUnpublishedEvents(unpublishedEvents: List<SeenEventDto>)
    fun hideUnpublishedEvents()
    fun showEventStatus(showEventStatus: Boolean)
}
