/*
 * Row that wraps a single file attachment in a section's list.
 */
package com.quasarel.ebc.eventdetails

import com.quasarel.ebc.attachments.FileAttachment

data class AttachmentListItemFile(val file: FileAttachment) : AttachmentListItem
