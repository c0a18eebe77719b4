/*
 * Holds one agenda item's title, times, place, presenters and ratings, with two date helpers built
 * on Joda-Time.
 */
package com.quasarel.ebc.data

import java.util.Date
import org.joda.time.DateTime
import org.joda.time.LocalTime

data class AgendaItemDto(
        val id: String,
        val displayTitle: String,
        val description: String? = null,
        val startDate: Date? = null,
        val endDate: Date? = null,
        val location: LocationDto? = null,
        val isVirtual: Boolean? = false,
        val isBreak: Boolean? = false,
        val presenter: UserDto? =null,
        val presenters: List<UserDto>? = null,
        val backgroundImageAttachmentUrl: String?=null,
        val allowMobileUploads: Boolean = true,
        val isFoodServed: Boolean? = false,
        val ratings: List<FeedbackDto>? = listOf(),
        val internalNotes: String? = null
) {
    // Midnight at the start of the day the item begins on
    fun dayOf(): DateTime? = startDate?.let { DateTime(it).withFields(LocalTime(0, 0, 0, 0)) }
    /**
     * A null endDate yields false, so items without an end never count as still ahead; otherwise
     * it stays true until the end instant has passed.
     */
    fun isAfterNow(): Boolean = endDate?.let { DateTime(it).isAfterNow } ?: false

    companion object
}
