/*
 * Pairs one event with whether the user has already seen it.
 */
package com.quasarel.ebc.events

import com.quasarel.ebc.data.EventDto

data class SeenEventDto(val eventDto: EventDto,
                        val seen : Boolean) {
    companion object
}
