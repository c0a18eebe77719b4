/*
 * Callbacks the attachments presenter drives to render the list, delete mode and delete errors.
 */
package com.quasarel.ebc.eventdetails

import com.quasarel.ebc.request.RequestBaseView

interface EventAttachmentsView: RequestBaseView {
    fun showAttachments(deletableAttachments: List<DeletableAttachment>)
    fun showDeleteConfirmationDialog()
    fun showDeleteAttachmentsError()
    fun exitDeleteMode()
    fun enterDeleteMode()
}
