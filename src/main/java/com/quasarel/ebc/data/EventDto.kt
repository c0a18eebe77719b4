/*
 * Holds one event's details and derives from them whether the event has ended and which webex
 * entries can be joined. Equality and hashing use only id, so copies with different fields still
 * match in sets and maps.
 */
package com.quasarel.ebc.data

import java.util.Date
import org.joda.time.DateTime

data class EventDto(
        val id: String,
        val title: String,
        val backgroundImageAttachmentUrl: String? = null,
        val startDate: Date? = null,
        val endDate: Date? = null,
        val location: LocationDto? = null,
        val isVirtual: Boolean = false,
        val planner: UserDto? = null,
        val host: UserDto? = null,
        val webexPassword: String? = null,
        val webexSipAddress: String? = null,
        val webexUrl: String? = null,
        val status: String = EventStatus.INITIALIZED.value,
        val eventTypeId: String = EventType.UNKNOWN.value,
        val showHotel: Boolean = true,
        val showWifi: Boolean = true,
        val webexes: List<WebExDto>? = listOf(),
        val keyMessages: String? = null,
        val keyObjectives: String? = null,
        val accountConcerns: String? = null,
        val participants: List<AttendeeDto>? = listOf(),
        val restrictToGroups: List<String>? = listOf(),
        var agendaItems: List<AgendaItemDto>? = listOf())
{
    companion object

    /**
     * A missing end date counts as not ended, and a time equal to endDate also returns false
     * because the comparison is strictly after.
     */
    fun hasEnded(currentTime: DateTime = DateTime.now()) = endDate?.let { currentTime.isAfter(DateTime(it)) } == true

    // Only webexes that have a URL or a SIP address to join with
    fun validWebexes() = webexes?.filter {
        !it.url.isNullOrBlank() || !it.sipAddress.isNullOrBlank()
    } ?: listOf()

    /**
     * Wraps each joinable webex in a WebExListItem, keeping their order.
     */
    fun webExItemsList() = validWebexes().map { WebExListItem(it) }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A subclass instance never equals an EventDto because the classes must match exactly.
        if (javaClass != other?.javaClass) return false
        val eventDto = other as EventDto
        // Only id is compared, so the mutable agendaItems never affects equality, which matches
        // hashCode.
        if (id != eventDto.id) return false
        return true
    }

    override fun hashCode(): Int { return id.hashCode() }
}
