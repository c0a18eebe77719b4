/*
 * Pairs an attendee id with an event id; both are required.
 */
package com.quasarel.ebc.data

data class InvitationDto(val attendeeId: String, val eventId: String) {
    companion object
}
