/*
 * Holds one feedback entry; every field defaults to null, so any of them may be left out.
 */
package com.quasarel.ebc.data

data class FeedbackDto(
    val eventId: String? = null,
    val agendaItemId: String? = null,
    val comments: String? = null,
    val value: Int? = null,
    val attendee: UserDto? = null,
    val type: String? = null
) {
    companion object
}
