/*
 * Extends the attachment row with a delete checkbox tied to a DeletableAttachment's deleteSelected
 * flag. bind hands the wrapped file to the parent's bind and syncs the checkbox.
 * showDeleteCheckbox and hideDeleteCheckbox switch selection mode, hiding the attachment body of
 * items that cannot be deleted while the mode is on.
 */
package com.quasarel.ebc.ui.view.attachmentview

import android.content.Context
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.quasarel.ebc.R
import com.quasarel.ebc.eventdetails.AttachmentListItemFile
import com.quasarel.ebc.eventdetails.DeletableAttachment
import com.quasarel.ebc.extensions.gone
import com.quasarel.ebc.extensions.invisible
import com.quasarel.ebc.extensions.visible

class DeletableAttachmentView(context: Context) : AttachmentView(context) {

    private var deletableAttachment: DeletableAttachment? = null

    /**
     * The wrapped attachment must be an AttachmentListItemFile; any other type fails the cast with
     * ClassCastException.
     */
    fun bind(deletableAttachment: DeletableAttachment, sectionTitle: String?, bottomDivider: Boolean) {
        this.deletableAttachment = deletableAttachment
        bind((deletableAttachment.attachment as AttachmentListItemFile).file, sectionTitle, bottomDivider)
        // The earlier attachment's listener goes first, so restoring this one's state leaves it be.
        findViewById<CheckBox>(R.id.deleteCheckbox).setOnCheckedChangeListener(null)
        // Restores the saved selection before the new listener is attached.
        findViewById<CheckBox>(R.id.deleteCheckbox).isChecked = deletableAttachment.deleteSelected
        findViewById<CheckBox>(R.id.deleteCheckbox).setOnCheckedChangeListener { _, isChecked ->
            deletableAttachment.deleteSelected = isChecked
        }
    }

    fun showDeleteCheckbox() {
        disableNonDeletableAttachments()
        findViewById<FrameLayout>(R.id.deleteCheckboxContainer).visible()
    }

    fun hideDeleteCheckbox() {
        enableAttachments()
        // Unchecking fires the listener set in bind, so leaving selection mode also resets
        // deleteSelected on the bound item.
        findViewById<CheckBox>(R.id.deleteCheckbox).isChecked = false
        findViewById<FrameLayout>(R.id.deleteCheckboxContainer).invisible()
    }

    /**
     * With no bound attachment, nothing is hidden.
     */
    private fun disableNonDeletableAttachments() {
        deletableAttachment?.let {
            if (!it.canDelete) {
                findViewById<RelativeLayout>(R.id.attachmentContainer).gone()
            }
        }
    }

    /**
     * Makes the container visible whether or not it was hidden, undoing
     * disableNonDeletableAttachments.
     */
    private fun enableAttachments() {
        findViewById<RelativeLayout>(R.id.attachmentContainer).visible()
    }
}
