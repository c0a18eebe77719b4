/*
 * Pairs a set of events with pagination data; the empty companion allows extension functions.
 */
package com.quasarel.ebc.data

data class EventWrapper(
    val docs: Set<EventDto>,
    val pagination: PaginationDto
) {
    companion object
}
