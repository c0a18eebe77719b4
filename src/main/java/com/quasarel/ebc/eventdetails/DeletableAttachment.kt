/*
 * Pairs a list row with its delete permission and a mutable selection flag that starts false.
 */
package com.quasarel.ebc.eventdetails

data class DeletableAttachment(
        val attachment: AttachmentListItem,
        val canDelete: Boolean,
        var deleteSelected: Boolean = false
)
