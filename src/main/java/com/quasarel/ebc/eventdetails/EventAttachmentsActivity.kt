/*
 * Started through intentFor, whose extras feed the lazy id and title and the presenter made in
 * createPresenter. The presenter drives the screen through the EventAttachmentsView methods:
 * showAttachments rebuilds the rows, the delete-mode methods toggle them in place, and the dialog
 * and error methods report deletes. User actions go back as presenter calls from the toolbar menu,
 * the row listeners, the dialog and Back. Uploads leave through startActivityForResult and return
 * in onActivityResult, which logs them and has the presenter refresh.
 */
package com.quasarel.ebc.eventdetails

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.quasarel.ebc.R
import com.quasarel.ebc.analytics.AddAgendaItemAttachment
import com.quasarel.ebc.analytics.AddEventAttachment
import com.quasarel.ebc.analytics.AnalyticsEvent
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.analytics.AnalyticsScreen
import com.quasarel.ebc.attachmentUpload.AttachmentUploadActivity
import com.quasarel.ebc.attachments.FileAttachment
import com.quasarel.ebc.request.RequestActivity
import com.quasarel.ebc.ui.view.attachmentview.AgendaItemDayHeaderView
import com.quasarel.ebc.ui.view.attachmentview.AttachmentHeaderView
import com.quasarel.ebc.ui.view.attachmentview.DeletableAttachmentView
import org.joda.time.DateTime

/**
 * Lists an event's attachments in sections, the event's first and then one per agenda item, each
 * agenda day led by a day header. Files download or open on tap; the delete action enters delete
 * mode and, with files selected, asks to delete them; a section's add button opens the upload
 * screen, and a successful upload reloads the list.
 */
internal class EventAttachmentsActivity : RequestActivity<EventAttachmentsView, EventAttachmentsPresenter>(),
    EventAttachmentsView {

    /**
     * These extra keys are shared by intentFor and the reads below, so renaming one in only one
     * place loses that value.
     */
    companion object {
        const val EVENT_ID_KEY = "EVENT_ID_KEY"
        const val EVENT_TITLE_KEY = "EVENT_TITLE_KEY"
        const val EVENT_PRIVACY_SETTINGS_KEY = "EVENT_PRIVACY_SETTINGS_KEY"
        const val DISABLE_EXTERNAL_ATTACHMENT_UPLOAD_KEY = "DISABLE_EXTERNAL_ATTACHMENT_UPLOAD_KEY"
        /**
         * Tags the upload screen's result so that onActivityResult can tell it apart from others,
         * which are passed to super.
         */
        const val UPLOAD_ATTACHMENT_REQUEST_CODE = 44

        fun intentFor(
            context: Context,
            eventId: String,
            eventTitle: String,
            eventPrivacySettings: String?,
            disableExternalAttachmentUpload: Boolean,
            analyticsEvent: AnalyticsEvent
        ): Intent {
            val intent = Intent(context, EventAttachmentsActivity::class.java)
            intent.putExtra(EVENT_ID_KEY, eventId)
            intent.putExtra(EVENT_TITLE_KEY, eventTitle)
            intent.putExtra(EVENT_PRIVACY_SETTINGS_KEY, eventPrivacySettings)
            // It is read back with a default of false, so an intent lacking this extra reads as
            // false.
            intent.putExtra(DISABLE_EXTERNAL_ATTACHMENT_UPLOAD_KEY, disableExternalAttachmentUpload)
            intent.putExtra(AnalyticsEvent.ANALYTIC_EVENT_KEY, analyticsEvent)
            return intent
        }
    }

    /**
     * intentFor always sets the id and title, which are read with !!.
     */
    private val eventId: String by lazy {
        intent.getStringExtra(EVENT_ID_KEY)!!
    }

    private val eventTitle: String by lazy {
        intent.getStringExtra(EVENT_TITLE_KEY)!!
    }

    override val screenName: AnalyticsScreen
        get() = AnalyticsScreen.EVENT_ATTACHMENTS

    override val coordinatorLayoutForSnackbar: CoordinatorLayout
        get() = findViewById(R.id.activityEventAttachments)

    /**
     * An intent missing the id or title extra throws a NullPointerException wherever the lazy
     * value is first read.
     */
    override fun createPresenter(): EventAttachmentsPresenter = EventAttachmentsPresenter(
        eventId = eventId,
        eventName = eventTitle,
        eventPrivacySettings = intent.getStringExtra(EVENT_PRIVACY_SETTINGS_KEY),
        disableExternalAttachmentUpload = intent.getBooleanExtra(DISABLE_EXTERNAL_ATTACHMENT_UPLOAD_KEY, false)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_attachments)

        val toolbar: Toolbar = findViewById(R.id.toolbar_gradients)
        // The menu handler reacts only to the delete item. The presenter decides whether a press
        // enters delete mode or asks to delete the selection.
        setActionBar(eventTitle, toolbar, true, { item ->
            if (item.itemId == R.id.deleteAttachments) {
                presenter.deletePressed()
            }
        }, R.menu.menu_event_attachments)
    }

    /**
     * The rows are rebuilt on each call. Each row view renders its data when it is attached, so
     * it is bound before it is added.
     */
    override fun showAttachments(deletableAttachments: List<DeletableAttachment>) {
        val attachmentList = findViewById<LinearLayout>(R.id.attachmentList)
        // Clearing first keeps a repeat call, such as one after a refresh, from appending a second
        // copy of the list.
        attachmentList.removeAllViews()

        var isFirstAgendaItem = true
        var previousAgendaItemDay: DateTime? = null
        deletableAttachments.forEachIndexed { index, deletableAttachment ->
            val listItem = deletableAttachment.attachment
            if (listItem is AttachmentListItemHeader) {
                val header = listItem.header
                // A day header leads the first agenda item and each one that starts a new day.
                if (header.type == AttachmentHeader.AttachmentHeaderType.AGENDA_ITEM) {
                    // For agenda headers on days D1, D1, D2, the first gets a day header because
                    // it is first, the second gets none because it shares D1, and the third gets
                    // one because its day is new. The isFirstAgendaItem check also covers a first
                    // item whose day is null, which would otherwise equal the initial null.
                    if (isFirstAgendaItem || header.agendaItemDay != previousAgendaItemDay) {
                        val dayHeaderView = AgendaItemDayHeaderView(this)
                        dayHeaderView.bind(header) { addAttachment(it) }
                        attachmentList.addView(dayHeaderView)
                    }
                    isFirstAgendaItem = false
                    previousAgendaItemDay = header.agendaItemDay
                }
                val headerView = AttachmentHeaderView(this)
                headerView.bind(header) { addAttachment(it) }
                attachmentList.addView(headerView)
            } else if (listItem is AttachmentListItemFile) {
                val file = listItem.file
                val attachmentView = DeletableAttachmentView(this)
                // Files of one section are divided from each other; the last one in a section is not.
                val bottomDivider = deletableAttachments.getOrNull(index + 1)?.attachment is AttachmentListItemFile
                attachmentView.bind(deletableAttachment, null, bottomDivider)
                attachmentView.setDownloadClickListener { presenter.downloadAttachment(file) }
                attachmentView.setOpenClickListener { openAttachment(file) }
                attachmentList.addView(attachmentView)
            }
        }
    }

    /** The rows of the list, as showAttachments built them. */
    private fun rows(): List<View> = findViewById<LinearLayout>(R.id.attachmentList).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Toggles the rows already built in place, without rebuilding the list. Rows of any other type
     * are left unchanged.
     */
    override fun enterDeleteMode() {
        rows().forEach {
            when (it) {
                is DeletableAttachmentView -> it.showDeleteCheckbox()
                is AttachmentHeaderView -> it.disableAddButton()
            }
        }
    }

    override fun exitDeleteMode() {
        rows().forEach {
            when (it) {
                is DeletableAttachmentView -> it.hideDeleteCheckbox()
                is AttachmentHeaderView -> it.showAddButton()
            }
        }
    }

    override fun showDeleteConfirmationDialog() {
        // Only the positive button reaches the presenter. Cancelling does nothing here.
        AlertDialog.Builder(this)
            .setMessage(R.string.delete_attachments_confirmation)
            .setPositiveButton(R.string.delete_attachments) { _, _ -> presenter.deleteAttachments() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun showDeleteAttachmentsError() {
        showBriefError(getString(R.string.delete_attachments_error))
    }

    /**
     * Back, and the toolbar's Up through it, first leaves delete mode.
     */
    override fun onBackPressed() {
        // presenter.onBackPressed returns true when it has handled Back. Only otherwise does the
        // activity close.
        if (!presenter.onBackPressed()) {
            super.onBackPressed()
        }
    }

    private fun addAttachment(header: AttachmentHeader) {
        // When the presenter refuses, a tap on add does nothing: no screen opens and no message is
        // shown.
        if (presenter.canUpload()) {
            // The header type picks the upload target. An agenda item also passes its own name
            // along with the event title.
            val intent = when (header.type) {
                AttachmentHeader.AttachmentHeaderType.EVENT ->
                    AttachmentUploadActivity.intentForEvent(this, header.id, eventTitle)
                AttachmentHeader.AttachmentHeaderType.AGENDA_ITEM ->
                    AttachmentUploadActivity.intentForAgendaItem(this, header.id, header.name, eventTitle)
            }
            startActivityForResult(intent, UPLOAD_ATTACHMENT_REQUEST_CODE)
        }
    }

    private fun openAttachment(fileAttachment: FileAttachment) {
        // The presenter is told before the launch is tried, so it hears of the open even when the
        // launch fails.
        presenter.openingAttachment(fileAttachment)
        // A false return means the file could not be opened, and the user then sees a brief error.
        if (!externalLauncher.openAttachment(this, fileAttachment)) {
            showBriefError(getString(R.string.attachment_cannot_be_opened))
        }
    }

    /**
     * A successful upload is logged from the result extras and the list is loaded again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code, and an upload that did not return RESULT_OK, go to super, and
        // the list is not reloaded.
        if (requestCode == UPLOAD_ATTACHMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            logAttachmentAdded(data)
            presenter.refresh()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun logAttachmentAdded(data: Intent?) {
        // Without an attachment id or name, nothing is logged, though the refresh after this call
        // still runs.
        val attachmentId = data?.getStringExtra(AttachmentUploadActivity.ATTACHMENT_ID_KEY) ?: return
        val attachmentName = data.getStringExtra(AttachmentUploadActivity.ATTACHMENT_NAME_KEY) ?: return
        // The agenda item extras are null for event uploads.
        val agendaItemId = data.getStringExtra(AttachmentUploadActivity.AGENDA_ITEM_ID_KEY)
        // A null agenda item id picks the event variant. An upload from an agenda item section
        // returns that item's id and logs AddAgendaItemAttachment with the item's name, which may
        // itself be null.
        val analyticsEvent = if (agendaItemId == null) {
            AddEventAttachment(eventId, eventTitle, attachmentId, attachmentName)
        } else {
            AddAgendaItemAttachment(eventId, eventTitle, agendaItemId,
                data.getStringExtra(AttachmentUploadActivity.AGENDA_ITEM_NAME_KEY), attachmentId, attachmentName)
        }
        AnalyticsFactory.analytics.log(analyticsEvent)
    }
}
