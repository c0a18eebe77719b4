/*
 * Robolectric tests of the attachment upload screen, covering camera, gallery and file picker
 * sources, naming, confirmation, the upload itself, and cancelling an upload in progress.
 * PickedFiles is a test content provider that serves files from the app's cache dir. The pick
 * helper registers it, writes the file, taps the source button, and answers the started picker
 * with the file's content uri. The static slowFiles latch is shared between a test and the
 * provider. A test sets a count of one to block reads, and the @After method counts it down so no
 * read stays blocked past its test.
 */
package com.quasarel.ebc.attachmentUpload

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.quasarel.ebc.ANN
import com.quasarel.ebc.ANN_PIN
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.R
import com.quasarel.ebc.app
import com.quasarel.ebc.eventdetails.headerRow
import com.quasarel.ebc.eventdetails.openEventOne
import com.quasarel.ebc.eventdetails.rows
import com.quasarel.ebc.eventdetails.texts
import com.quasarel.ebc.installActivity
import com.quasarel.ebc.signIn
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class AttachmentUploadActivityTest : AppTest() {

    /**
     * The picker's side: files in the app's cache dir, described and opened as a document provider
     * does (name, size, and the type their extension gives: none for an unknown one).
     */
    class PickedFiles : ContentProvider() {
        companion object {
            /**
             * The uri built in pick uses this authority, so the resolver routes to this provider.
             */
            const val AUTHORITY = "com.example.picker.documents"
            /** Reading a file named "slow..." waits for this. */
            var slowFiles = CountDownLatch(0)
        }

        /**
         * The file name is the uri's last path segment, resolved in the cache dir.
         */
        private fun file(uri: Uri) = File(context!!.cacheDir, uri.lastPathSegment!!)

        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
                // One row with name and size when the file exists; otherwise the cursor is empty.
                // The projection is ignored.
                file(uri).takeIf { it.exists() }?.let { addRow(arrayOf(it.name, it.length())) }
            }

        /**
         * The MIME type comes from the extension alone; an unknown extension gives null.
         */
        override fun getType(uri: Uri): String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file(uri).extension)

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            // Waits up to 10 s for the latch, then opens the file whether or not it was released.
            if (uri.lastPathSegment!!.startsWith("slow")) slowFiles.await(10, TimeUnit.SECONDS)
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
        }

        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    }

    @Before
    fun log() {
        // Sends Android log output to standard out, where it shows with the test results.
        ShadowLog.stream = System.out
    }

    @After
    fun release() {
        // Releases any read still blocked; on a latch already at zero this does nothing.
        PickedFiles.slowFiles.countDown()
    }

    /** Picks a file in the app the button starts, which hands back its content uri; returns that app's intent. */
    private fun pick(upload: AttachmentUploadActivity, button: Int, name: String, content: ByteArray): Intent {
        Robolectric.setupContentProvider(PickedFiles::class.java, PickedFiles.AUTHORITY)
        File(app.cacheDir, name).writeBytes(content)
        upload.findViewById<View>(button)!!.performClick()
        // The picker is the activity the button started for a result; its intent is returned to
        // the caller.
        val picker = shadowOf(upload).nextStartedActivityForResult.intent
        // Answers the picker with RESULT_OK and a content uri naming the file written above.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.parse("content://${PickedFiles.AUTHORITY}/$name")))
        return picker
    }

    /** Upload, confirmed. */
    private fun confirmUpload(upload: AttachmentUploadActivity) {
        shadowOf(upload).clickMenuItem(R.id.upload)
        // Fails with a null pointer if the confirmation dialog is not present after the menu tap.
        dialog(upload, "UploadConfirmationDialogFragment")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun nameField(upload: Activity) = upload.findViewById<EditText>(R.id.fileNameEditText)!!

    private fun dialog(upload: AttachmentUploadActivity, tag: String): AlertDialog? {
        // Settles first, so a dialog fragment just shown is in the fragment manager before the
        // lookup.
        settle(2)
        // Null when no fragment has this tag or it has no dialog.
        return (upload.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog as AlertDialog?
    }

    /** The attachments screen of event-1, the upload intent of its Lab Tour section and its upload screen. */
    private fun openUploadForLabTour(): Triple<Activity, Intent, AttachmentUploadActivity> {
        signIn(ANN, ANN_PIN)
        val screen = openEventOne()
        screen.headerRow("Lab Tour").findViewById<Button>(R.id.addAttachmentButton)!!.performClick()
        // The upload screen is built from the very intent the Lab Tour header started, so it
        // targets that agenda item.
        val intent = shadowOf(screen).nextStartedActivityForResult.intent
        return Triple(screen, intent, Robolectric.buildActivity(AttachmentUploadActivity::class.java, intent).setup().get())
    }

    @Test
    fun `J10 a photo taken while the screen was made anew reaches it`() {
        // A fresh upload screen is built from the intent returned second, with the controller kept
        // for recreation.
        val screen = Robolectric.buildActivity(AttachmentUploadActivity::class.java, openUploadForLabTour().second).setup()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The installed camera lets the capture intent resolve, so the camera button can start it.
        installActivity("camera", IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE))
        screen.get().findViewById<View>(R.id.cameraButton)!!.performClick()
        val camera = shadowOf(screen.get()).nextStartedActivityForResult
        val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes the photo where EXTRA_OUTPUT points, as a camera app would.
        File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.lastPathSegment!!).writeBytes(byteArrayOf(1, 2, 3))
        val turned = screen.recreate().get()
        // The result arrives only after recreation, with the request code issued before it.
        shadowOf(turned).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null)
        assertTrue(nameField(turned).text.startsWith("IMG_"))
    }

    @Test
    fun `J10 a file picked by camera, gallery or picker is named, confirmed, uploaded and listed`() {
        val (screen, uploadIntent, upload) = openUploadForLabTour()

        // Camera: the photo is written where the screen asked.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        installActivity("camera", IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE))
        upload.findViewById<View>(R.id.cameraButton)!!.performClick()
        val camera = shadowOf(upload).nextStartedActivityForResult
        val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.lastPathSegment!!).writeBytes(byteArrayOf(1, 2, 3))
        // A camera returns no data; the screen reads the file it asked for.
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertTrue(nameField(upload).text.startsWith("IMG_"))

        // Gallery: the user's pictures, not the system's.
        installActivity("gallery", IntentFilter(Intent.ACTION_PICK).apply { addDataScheme("content") })
        // The gallery intent must target the external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick(upload, R.id.galleryButton, "Whiteboard.png", byteArrayOf(4, 5)).data)
        assertEquals("Whiteboard", nameField(upload).text.toString())

        // File picker: the name comes without its extension and with only letters, digits, _ and -.
        val plan = "Tour plan, step by step".toByteArray()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick(upload, R.id.fileButton, "Tour plan.v2.pdf", plan).action)
        // "Tour plan.v2.pdf" loses ".pdf" and becomes "Tour plan.v2". The space is dropped and the
        // dot becomes _, which gives "Tourplan_v2".
        assertEquals("Tourplan_v2", nameField(upload).text.toString())

        // An empty name is refused.
        nameField(upload).setText("")
        shadowOf(upload).clickMenuItem(R.id.upload)
        assertEquals("Filename cannot be blank", upload.findViewById<TextInputLayout>(R.id.fileNameInputLayout)!!.error)
        assertNull(dialog(upload, "UploadConfirmationDialogFragment"))

        nameField(upload).setText("Lab tour plan")
        confirmUpload(upload)
        settle()

        val stored = server.state.attachments.last()
        // The server log and the snackbar texts go in the failure message. Three attachments are
        // the two already stored plus this one.
        assertEquals(server.state.log.toString() + upload.coordinatorLayoutForSnackbar.texts(), 3, server.state.attachments.size)
        // The typed name gets the picked file's extension back, and the upload targets the agenda
        // item, not the event.
        assertEquals(listOf("agenda-item", "item-2", "Lab tour plan.pdf", "application/pdf"),
            listOf(stored.resourceType, stored.resourceId, stored.fileName, stored.file.contentType))
        assertEquals(String(plan), String(stored.file.data()))
        assertTrue(upload.isFinishing)
        val result = shadowOf(upload).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(upload).resultCode)
        // The result carries the new attachment's id and name, together with the agenda item's id
        // and name.
        assertEquals(listOf(stored.id, "Lab tour plan", "item-2", "Lab Tour"), listOf(AttachmentUploadActivity.ATTACHMENT_ID_KEY,
            AttachmentUploadActivity.ATTACHMENT_NAME_KEY, AttachmentUploadActivity.AGENDA_ITEM_ID_KEY,
            AttachmentUploadActivity.AGENDA_ITEM_NAME_KEY).map { result.getStringExtra(it) })

        // Back on the attachments screen the list is loaded again.
        shadowOf(screen).receiveResult(uploadIntent, Activity.RESULT_OK, result)
        settle()
        // The new file now appears under Lab Tour, so the attachments screen loaded the list
        // again.
        assertEquals(listOf("Event Attachments", "Agenda.txt", "day", "Welcome", "Lab Tour", "Lab Notes.txt", "Lab tour plan.pdf", "Lunch"),
            screen.rows())
    }

    @Test
    fun `J10 a file of unknown type is uploaded under its name alone`() {
        signIn(ANN, ANN_PIN)
        val upload = Robolectric.buildActivity(AttachmentUploadActivity::class.java,
            AttachmentUploadActivity.intentForEvent(app, "event-1", "Acme Executive Briefing")).setup().get()
        pick(upload, R.id.fileButton, "minutes.qqq", "Minutes".toByteArray())
        confirmUpload(upload)
        settle()

        val stored = server.state.attachments.last()
        assertEquals(server.state.log.toString() + upload.coordinatorLayoutForSnackbar.texts(), 3, server.state.attachments.size)
        // With no MIME type for "qqq", the stored name is "minutes" with no extension.
        assertEquals(listOf("corporate-event", "event-1", "minutes"), listOf(stored.resourceType, stored.resourceId, stored.fileName))
        assertEquals(Activity.RESULT_OK, shadowOf(upload).resultCode)
        assertNull(shadowOf(upload).resultIntent.getStringExtra(AttachmentUploadActivity.AGENDA_ITEM_ID_KEY))
    }

    @Test
    fun `J10 back while uploading asks first, and cancelling stops the upload`() {
        val (_, _, upload) = openUploadForLabTour()
        // Set before the pick, so the provider's read of slow.txt blocks and the upload stays in
        // progress.
        PickedFiles.slowFiles = CountDownLatch(1)
        pick(upload, R.id.fileButton, "slow.txt", "Slow".toByteArray())
        confirmUpload(upload)
        settle(2)
        // The blocking frame covers the screen while the upload runs.
        assertEquals(View.VISIBLE, upload.findViewById<View>(R.id.blockingFrame)!!.visibility)

        // Kept going at first.
        upload.onBackPressed()
        // Declining keeps the upload going and the screen open.
        dialog(upload, "UnsavedChangesDialog")!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle(2)
        assertTrue(!upload.isFinishing)

        upload.onBackPressed()
        dialog(upload, "UnsavedChangesDialog")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog hands its click over through the main looper.
        settle(2)
        // The read is released only after cancelling, so the upload cannot complete before the
        // cancel.
        PickedFiles.slowFiles.countDown()
        settle()
        assertTrue(upload.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upload).resultCode)
        // Only the two attachments stored before the test remain, so the cancelled upload stored
        // nothing.
        assertEquals(server.state.log.toString(), listOf("att-1", "att-2"), server.state.attachments.map { it.id })
    }
}
