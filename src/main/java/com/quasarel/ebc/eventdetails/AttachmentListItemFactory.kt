/*
 * Builds the rows of one attachment section. Files are sorted by name with
 * localizedStringComparator and wrapped as file rows, and then a header row is put in front.
 */
package com.quasarel.ebc.eventdetails

import com.quasarel.ebc.attachments.FileAttachment
import com.quasarel.ebc.extensions.localizedStringComparator

internal class AttachmentListItemFactory {
    fun createAttachmentListItems(header: AttachmentHeader, fileAttachments: List<FileAttachment>): List<AttachmentListItem> {
        // A section with no files yields no rows unless uploads are allowed. For example,
        // canUpload true with no files gives a one-item list holding only the header.
        return if (!header.canUpload && fileAttachments.isEmpty()) {
            listOf()
        } else {
            insertHeader(
                    convertToListItems(
                            sortAttachmentsByName(
                                    fileAttachments
                            )
                    ),
                    header)
        }
    }

    private fun sortAttachmentsByName(attachments: List<FileAttachment>): List<FileAttachment> {
        return attachments.sortedWith(localizedStringComparator { attachment -> attachment.name })
    }

    private fun convertToListItems(attachments: List<FileAttachment>): List<AttachmentListItem> {
        return attachments.map { AttachmentListItemFile(it) }
    }

    private fun insertHeader(items: List<AttachmentListItem>, header: AttachmentHeader): List<AttachmentListItem> {
        // The header always comes first, ahead of every file row.
        return listOf(AttachmentListItemHeader(header)) + items
    }
}
