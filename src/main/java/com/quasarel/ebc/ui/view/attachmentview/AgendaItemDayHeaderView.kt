/*
 * Shows an agenda item's day as a header row. The layout is inflated when the view is built, so
 * bind can fill the header text from the day on the given attachment header.
 */
package com.quasarel.ebc.ui.view.attachmentview

import android.content.Context
import android.widget.LinearLayout
import com.quasarel.ebc.R
import com.quasarel.ebc.eventdetails.AttachmentHeader
import com.quasarel.ebc.extensions.inflate
import com.quasarel.ebc.util.DateFormatter
import kotlinx.android.synthetic.main.agenda_item_day_header.view.*

class AgendaItemDayHeaderView(context: Context) : LinearLayout(context) {
    private var attachmentHeader: AttachmentHeader? = null

    init {
        inflate(R.layout.agenda_item_day_header)
    }

    fun bind(attachmentHeader: AttachmentHeader, onAddAttachmentClicked: (AttachmentHeader) -> Unit) {
        this.attachmentHeader = attachmentHeader
        // A null agendaItemDay sets the text to null, so the header shows blank instead of keeping
        // a date from an earlier bind.
        headerDayText.text = attachmentHeader.agendaItemDay?.let { DateFormatter().forAttachmentHeader(it.toDate()) }
    }
}
