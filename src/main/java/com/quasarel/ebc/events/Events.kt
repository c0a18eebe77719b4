/*
 * Holds the three event lists shown on screen; isEmpty is true only when all three lists are
 * empty.
 */
package com.quasarel.ebc.events

data class Events(val upcomingEvents: List<SeenEventDto>,
                  val recentEvents: List<SeenEventDto>,
                  val unpublishedEvents: List<SeenEventDto>){
    fun isEmpty() = upcomingEvents.isEmpty() && recentEvents.isEmpty() && unpublishedEvents.isEmpty()
}
