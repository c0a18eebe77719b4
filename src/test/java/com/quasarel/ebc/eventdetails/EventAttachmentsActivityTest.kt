/*
 * Runs EventAttachmentsActivity against the mock server, reading the list through the row helpers.
 * The tests cover the sections shown for each access setting, the upload button and the request it
 * starts, and delete mode. One menu item both enters delete mode and, through confirmDelete,
 * brings up the confirm dialog. Other tests check the retry after a failed load, a row view bound
 * twice, and an event read through a proxy service with no agenda items.
 */
package com.quasarel.ebc.eventdetails

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.quasarel.ebc.ANN
import com.quasarel.ebc.ANN_PIN
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.R
import com.quasarel.ebc.agendaitems.AgendaItemDataStorageRemote
import com.quasarel.ebc.attachmentUpload.AttachmentUploadActivity
import com.quasarel.ebc.attachments.FileAttachment
import com.quasarel.ebc.data.AgendaItemDto
import com.quasarel.ebc.data.EventDto
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.server.User
import com.quasarel.ebc.services.CustomerEngagementService
import com.quasarel.ebc.signIn
import com.quasarel.ebc.tapInTabBar
import com.quasarel.ebc.ui.view.attachmentview.DeletableAttachmentView
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class EventAttachmentsActivityTest : AppTest() {

    /**
     * Header titles, the day marker and file names in display order; the Welcome and Lunch
     * sections have no files and still appear.
     */
    private val eventOneRows = listOf("Event Attachments", "Agenda.txt", "day", "Welcome", "Lab Tour", "Lab Notes.txt", "Lunch")

    @Test
    fun `J9 the tab bar opens the event's attachments in sections`() {
        signIn(ANN, ANN_PIN)
        // The map copies what the tab bar sends, and the screen builds its state from these keys.
        val intent = tapInTabBar("eventAttachmentsTapped", hashMapOf("eventId" to "event-1", "eventTitle" to "Acme Executive Briefing",
            "eventPrivacySettings" to "privateAccess", "disableExternalAttachmentUpload" to false))
        val screen = Robolectric.buildActivity(EventAttachmentsActivity::class.java, intent).setup().get()
        // Lets the loads finish before the rows are read.
        settle()

        assertEquals(eventOneRows, screen.rows())
        // An external user may upload to this private event: each section offers its add button.
        val add = screen.headerRow("Lab Tour").findViewById<Button>(R.id.addAttachmentButton)!!
        assertEquals(View.VISIBLE, add.visibility)
        add.performClick()
        val upload = shadowOf(screen).nextStartedActivityForResult
        assertEquals(AttachmentUploadActivity::class.java.name, upload.intent.component!!.className)
        // The upload is aimed at the tapped section's agenda item, item-2 for Lab Tour.
        assertEquals("item-2", upload.intent.getStringExtra(AttachmentUploadActivity.AGENDA_ITEM_ID_KEY))
        assertEquals(EventAttachmentsActivity.UPLOAD_ATTACHMENT_REQUEST_CODE, upload.requestCode)
    }

    @Test
    fun `J9 delete mode offers only the user's own attachments, and a failed delete can be sent again`() {
        signIn(ANN, ANN_PIN)
        // On a public event an external user may not upload: no add buttons, and no empty sections.
        val screen = openEventOne(privacy = "publicAccess")
        // Without the add button, the sections with no files (Welcome and Lunch) are left out.
        assertEquals(listOf("Event Attachments", "Agenda.txt", "day", "Lab Tour", "Lab Notes.txt"), screen.rows())
        assertEquals(View.GONE, screen.headerRow("Event Attachments").findViewById<Button>(R.id.addAttachmentButton)!!.visibility)

        // The first menu click only enters delete mode; confirmDelete clicks the same item again
        // to confirm.
        shadowOf(screen).clickMenuItem(R.id.deleteAttachments)
        // In delete mode, a file that belongs to another user has its row hidden.
        assertEquals(View.GONE, screen.fileRow("Agenda.txt").findViewById<View>(R.id.attachmentContainer)!!.visibility)
        val own = screen.fileRow("Lab Notes.txt")
        assertEquals(View.VISIBLE, own.findViewById<View>(R.id.deleteCheckboxContainer)!!.visibility)
        own.findViewById<CheckBox>(R.id.deleteCheckbox)!!.performClick()

        // The file is gone from the server before the delete reaches it: the delete fails.
        val labNotes = server.state.attachments.first { it.id == "att-2" }
        // The attachment is removed straight from the server state, so the DELETE that follows
        // gets a 404.
        server.state.attachments.remove(labNotes)
        confirmDelete(screen)
        // The server log is the failure message, so a failing run shows which requests were made.
        assertTrue(server.state.log.toString(), screen.coordinatorLayoutForSnackbar.texts().contains(screen.getString(R.string.delete_attachments_error)))

        // Back on the server, the same selection is deleted on a second try: the failure was not kept.
        server.state.attachments.add(labNotes)
        // The selection from before the failed attempt is still set, so the second confirm sends
        // the same DELETE.
        confirmDelete(screen)
        // Exactly two DELETEs, 404 and then 204, so nothing was sent beyond the two confirms.
        assertEquals(listOf("DELETE /corporate-events/attachments/att-2 -> 404", "DELETE /corporate-events/attachments/att-2 -> 204"),
            server.state.log.filter { it.startsWith("DELETE") })
        assertFalse(server.state.attachments.any { it.id == "att-2" })
        assertEquals(listOf("Event Attachments", "Agenda.txt", "day", "Lab Tour"), screen.rows())
        // After the successful delete, the other file's row is shown normally again.
        assertEquals(View.VISIBLE, screen.fileRow("Agenda.txt").findViewById<View>(R.id.attachmentContainer)!!.visibility)
    }

    @Test
    fun `J9 an internal user may upload and delete any attachment`() {
        signIn("carla.diaz@vendor.example", "C4R1A9")
        // This user gets the add button even on a public event with external upload disabled.
        val screen = openEventOne(privacy = "publicAccess", disableExternalUpload = true)
        assertEquals(View.VISIBLE, screen.headerRow("Event Attachments").findViewById<Button>(R.id.addAttachmentButton)!!.visibility)

        shadowOf(screen).clickMenuItem(R.id.deleteAttachments)
        // Ann's file is offered to Carla too.
        val annsFile = screen.fileRow("Lab Notes.txt")
        assertEquals(View.VISIBLE, annsFile.findViewById<View>(R.id.attachmentContainer)!!.visibility)
        annsFile.findViewById<CheckBox>(R.id.deleteCheckbox)!!.performClick()
        confirmDelete(screen)
        // Only att-1 is left on the server after this user deleted the other user's file.
        assertEquals(listOf("att-1"), server.state.attachments.map { it.id })
        // The empty sections stay, because this user may add to them.
        assertEquals(eventOneRows - "Lab Notes.txt", screen.rows())
    }

    @Test
    fun `J9 a list that failed to load comes with its retry`() {
        signIn(ANN, ANN_PIN)
        // A signed-in user the server has no record of yet: the user load fails.
        val session = SessionManagerContainer.sessionManager.session
        // The session now names user id 999, whom the server does not know, so the screen's user
        // load fails.
        SessionManagerContainer.sessionManager.createSession(session.accessToken, session.refreshToken, 999, false)
        val screen = openEventOne()
        // After the failed load, the list shows no rows at all.
        assertEquals(emptyList<String>(), screen.rows())

        server.state.users.add(User(id = 999, userName = "dana.ray@acme.example", firstName = "Dana", lastName = "Ray"))
        // The retry runs after the missing user has been added, so the second load succeeds.
        screen.coordinatorLayoutForSnackbar.clickText(screen.getString(R.string.retry))
        settle()
        assertEquals(eventOneRows, screen.rows())
    }

    @Test
    fun `J9 a row bound again shows its new attachment's title and creator, and keeps the earlier one's selection`() {
        signIn(ANN, ANN_PIN)
        val list = openEventOne().findViewById<LinearLayout>(R.id.attachmentList)!!
        fun file(id: String, creator: String?) =
            DeletableAttachment(AttachmentListItemFile(FileAttachment(id, "$id.txt", 10, "files/$id", fileParents = emptyList(), creatorFullName = creator)), true)
        // The second attachment has no creator name.
        val (first, second) = file("first", "Ann Lee") to file("second", null)
        val row = DeletableAttachmentView(list.context)
        row.bind(first, null, false)
        list.addView(row)
        // Checking the box while the row is bound to the first attachment sets that attachment's
        // selection.
        row.findViewById<CheckBox>(R.id.deleteCheckbox)!!.isChecked = true
        list.removeView(row)
        row.bind(second, "Lab Tour", false)
        list.addView(row)

        // Binding the row again moved neither the first selection nor the checked box onto the
        // second attachment.
        assertEquals(listOf(true, false), listOf(first.deleteSelected, second.deleteSelected))
        // The section label shows because a section title was given, and the creator line is
        // hidden because there is no creator.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.section, R.id.attachmentCreatorNameText).map { row.findViewById<View>(it)!!.visibility })
    }

    @Test
    fun `an event sent without agenda items has none`() {
        // Every method of the proxy returns the same event, which has no agenda items field.
        val service = Proxy.newProxyInstance(CustomerEngagementService::class.java.classLoader, arrayOf(CustomerEngagementService::class.java)) { _, _, _ ->
            Observable.just(Gson().fromJson("""{"id": "event-3", "title": "Acme Kickoff"}""", EventDto::class.java))
        } as CustomerEngagementService
        // Trampoline schedulers run the work on the calling thread, so blockingGet returns without
        // settling.
        val items = AgendaItemDataStorageRemote(service, Schedulers.trampoline(), Schedulers.trampoline()).getAgendaItems("event-3")!!.blockingGet()
        // A missing agenda list comes back as an empty list.
        assertEquals(emptyList<AgendaItemDto>(), items)
    }

    /**
     * Selections must already be made; the positive button confirms, and settle lets the delete
     * requests finish.
     */
    private fun confirmDelete(screen: Activity) {
        shadowOf(screen).clickMenuItem(R.id.deleteAttachments)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }
}
