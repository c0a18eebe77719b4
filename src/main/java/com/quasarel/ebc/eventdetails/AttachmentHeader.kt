/*
 * Describes an attachment section's heading, tied either to the whole event or to one agenda item,
 * and whether uploading is allowed.
 */
package com.quasarel.ebc.eventdetails

import org.joda.time.DateTime

data class AttachmentHeader(
        val name: String,
        val agendaItemTime: String?,
        val agendaItemDay: DateTime?,
        val id: String,
        val type: AttachmentHeaderType,
        val canUpload: Boolean
) {
    enum class AttachmentHeaderType {
        EVENT, AGENDA_ITEM
    }
}
