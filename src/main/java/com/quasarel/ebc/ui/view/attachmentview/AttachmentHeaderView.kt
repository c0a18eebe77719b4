/*
 * Renders the header above a group of attachments, with its name, agenda time and an add button. A
 * click on the button passes the bound header back to the caller. bind stores the header, so
 * showAddButton can later re-check canUpload and disableAddButton can switch the button off.
 */
package com.quasarel.ebc.ui.view.attachmentview

import android.content.Context
import android.widget.LinearLayout
import com.quasarel.ebc.R
import com.quasarel.ebc.eventdetails.AttachmentHeader
import com.quasarel.ebc.extensions.disable
import com.quasarel.ebc.extensions.enable
import com.quasarel.ebc.extensions.gone
import com.quasarel.ebc.extensions.inflate
import kotlinx.android.synthetic.main.attachment_header.view.*

class AttachmentHeaderView(context: Context) : LinearLayout(context) {

    private var attachmentHeader: AttachmentHeader? = null

    init {
        inflate(R.layout.attachment_header)
    }

    fun bind(attachmentHeader: AttachmentHeader, onAddAttachmentClicked: (AttachmentHeader) -> Unit) {
        this.attachmentHeader = attachmentHeader
        headerText.text = attachmentHeader.name
        agendaItemTimeText.text = attachmentHeader.agendaItemTime
        addAttachmentButton.setOnClickListener { onAddAttachmentClicked(attachmentHeader) }
        showAddButton()
    }

    fun showAddButton() {
        // Only a canUpload of exactly true enables the button. False, null or no bound header at
        // all hides it with gone.
        if (attachmentHeader?.canUpload == true) {
            addAttachmentButton.enable()
        } else {
            addAttachmentButton.gone()
        }
    }

    fun disableAddButton() {
        addAttachmentButton.disable()
    }
}
