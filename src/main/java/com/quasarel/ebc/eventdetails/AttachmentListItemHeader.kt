/*
 * Row that wraps the section header, which the factory places first.
 */
package com.quasarel.ebc.eventdetails

data class AttachmentListItemHeader(val header: AttachmentHeader) : AttachmentListItem
