/*
 * Runs the attachment download path on Robolectric: a tap on a file row queues a DownloadManager
 * request, and the test then does the system's part. It fetches the file with the request's own
 * headers, writes it to the request's destination and sends the completion broadcast. lastRequest
 * reads the newest queued request from the shadow download manager, and finish sets its final
 * status, broadcasts and settles. The first test wraps the factory's download service to watch the
 * attachment as it completes, then checks the stored record, the viewer intent and the row after a
 * fresh listing. The second test checks repeat taps, a failed download and a download removed from
 * the system list.
 */
package com.quasarel.ebc.attachments

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.provider.OpenableColumns
import android.view.View
import android.widget.TextView
import com.quasarel.ebc.ANN
import com.quasarel.ebc.ANN_PIN
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.R
import com.quasarel.ebc.app
import com.quasarel.ebc.data.DownloadState
import com.quasarel.ebc.eventdetails.fileRow
import com.quasarel.ebc.eventdetails.openEventOne
import com.quasarel.ebc.installActivity
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.signIn
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowEnvironment

class DownloadServiceTest : AppTest() {

    /** The emulated device keeps its public directories under its external storage, as Android does. */
    @Before
    fun storage() = ShadowEnvironment.setExternalStorageDirectory(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())

    /**
     * A getter, so each use asks the application for the download service again instead of keeping
     * a field.
     */
    private val downloadManager get() = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    private fun lastRequest(): ShadowDownloadManager.ShadowRequest {
        // Robolectric numbers the requests from 0.
        val shadow = shadowOf(downloadManager)
        // The count minus one is the newest request: with two requests queued, this asks for
        // request 1.
        return Shadow.extract(shadow.getRequest(shadow.requestCount - 1L))
    }

    /** Ends the download as the system's DownloadManager does: status, then its broadcast. */
    private fun finish(request: ShadowDownloadManager.ShadowRequest, status: Int) {
        // The status is set before the broadcast, so a receiver that looks up the download by the
        // broadcast's id finds it already final.
        request.status = status
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.id))
        // Lets the work queued by the broadcast run, so the row and the stored record show the
        // outcome before the caller asserts.
        settle()
    }

    /**
     * Reads the status line of the named file's row; the !! fails the test if the row has no such
     * view.
     */
    private fun subText(screen: android.app.Activity, name: String) =
        screen.fileRow(name).findViewById<TextView>(R.id.attachmentSubText)!!.text.toString()

    @Test
    fun `J21 a tapped attachment downloads with the bearer, is stored and opens`() {
        signIn(ANN, ANN_PIN)
        // Whoever hears the download complete finds the file's uri set: the attachment that the
        // screen hands to the download service is watched.
        val uriOnComplete = mutableListOf<String?>()
        // The real service is kept so the wrapper below can hand every call on to it.
        val downloadService = DownloadServiceFactory.downloadService
        DownloadServiceFactory.downloadService = object : DownloadService() {
            override fun download(fileAttachment: FileAttachment) {
                // Only COMPLETE passes the filter, and downloadedUri is read at that moment, so
                // the list shows whether the uri was already set when COMPLETE was emitted.
                fileAttachment.downloadState.filter { it == DownloadState.COMPLETE }.subscribe { uriOnComplete += fileAttachment.downloadedUri }
                downloadService.download(fileAttachment)
            }

            // Forwarded so the completion broadcast still reaches the real service and updates the
            // attachment.
            override fun onReceive(context: Context, intent: Intent) = downloadService.onReceive(context, intent)
        }
        val screen = openEventOne()
        screen.fileRow("Agenda.txt").findViewById<View>(R.id.attachmentContainer)!!.performClick()

        val request = lastRequest()
        // The request goes to the mock server's file endpoint for attachment att-1.
        assertEquals(server.url("/attachments-api/attachments/att-1/file"), request.uri.toString())
        // The header pairs become a map keyed by name; if a name were repeated, the last value
        // would win.
        val headers = request.requestHeaders.associate { it.first to it.second }
        // The token must be the current session's access token, after the lowercase scheme word
        // "bearer".
        assertEquals("bearer ${SessionManagerContainer.sessionManager.session.accessToken}", headers["Authorization"])
        settle()
        // After settling, the running download shows the progress bar on its row.
        assertEquals(View.VISIBLE, screen.fileRow("Agenda.txt").findViewById<View>(R.id.downloadProgressBar)!!.visibility)

        // The system fetches the file with the request's headers into its destination.
        val fetch = Request.Builder().url(request.uri.toString()).apply { headers.forEach { (name, value) -> header(name, value) } }.build()
        // A real HTTP call to the mock server, so it shows that the request's headers alone are
        // enough to fetch the file.
        val bytes = OkHttpClient().newCall(fetch).execute().use { it.body!!.bytes() }
        // The destination is a file uri, so its path names the file that the system would have
        // written.
        File(request.destination.path!!).writeBytes(bytes)
        finish(request, DownloadManager.STATUS_SUCCESSFUL)

        assertEquals(screen.getString(R.string.downloaded), subText(screen, "Agenda.txt"))
        // Exactly one completion was heard, and the uri it carried is the request's destination.
        assertEquals(listOf(request.destination.toString()), uriOnComplete)
        // The database read runs on the io scheduler and blocks the test thread until the stored
        // row arrives.
        val stored = AttachmentsDatabaseFactory.attachmentsDatabase.attachmentsRoomDao().getAttachmentById("att-1")
            .subscribeOn(Schedulers.io()).blockingGet()
        assertEquals(request.destination.toString(), stored.downloadedUri)

        // A text/plain viewer must be installed, or the ACTION_VIEW intent would have no activity
        // to resolve to.
        installActivity("viewer", IntentFilter(Intent.ACTION_VIEW).apply { addDataType("text/plain") })
        // A tap on a row that is already downloaded opens the file instead of queueing a new
        // request.
        screen.fileRow("Agenda.txt").findViewById<View>(R.id.attachmentContainer)!!.performClick()
        val view = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("text/plain", view.type)
        // The viewer is given the downloaded file through the app's FileProvider.
        app.contentResolver.query(view.data!!, null, null, null, null)!!.use {
            it.moveToFirst()
            // The provider reports the row's file name and the same byte count that was fetched.
            assertEquals(listOf("Agenda.txt", bytes.size.toLong()),
                listOf(it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME)), it.getLong(it.getColumnIndex(OpenableColumns.SIZE))))
        }
        // The content ties the bytes on disk to the text the mock server holds for this
        // attachment.
        assertEquals("Welcome, Lab Tour, Lunch.", String(bytes))

        // Listed again from the server, as after a restart, the row reads the stored download.
        AttachmentRepositoryFactory.getAttachmentRepository().invalidate()
        // Invalidating drops the repository's cached listing, so the newly opened screen has to
        // list again and still finds the stored download.
        assertEquals(screen.getString(R.string.downloaded), subText(openEventOne(), "Agenda.txt"))
    }

    @Test
    fun `J21 a failed download shows on its row, and a tap asks again`() {
        signIn(ANN, ANN_PIN)
        val screen = openEventOne()
        val row = screen.fileRow("Lab Notes.txt").findViewById<View>(R.id.attachmentContainer)!!
        row.performClick()
        // A second tap while it runs asks for nothing more.
        row.performClick()
        // The second tap came while the first download was still running, so only one request
        // exists.
        assertEquals(1, shadowOf(downloadManager).requestCount)

        finish(lastRequest(), DownloadManager.STATUS_FAILED)
        assertEquals(screen.getString(R.string.download_failed), subText(screen, "Lab Notes.txt"))
        // After a failure the same row queues a fresh request, which makes two in all.
        screen.fileRow("Lab Notes.txt").findViewById<View>(R.id.attachmentContainer)!!.performClick()
        assertEquals(2, shadowOf(downloadManager).requestCount)

        // Removed from the system's download list, it fails too, and a tap asks once more.
        val removed = lastRequest()
        downloadManager.remove(removed.id)
        // A RUNNING status is broadcast for a download the manager no longer lists, and the row
        // still ends as failed.
        finish(removed, DownloadManager.STATUS_RUNNING)
        assertEquals(screen.getString(R.string.download_failed), subText(screen, "Lab Notes.txt"))
        screen.fileRow("Lab Notes.txt").findViewById<View>(R.id.attachmentContainer)!!.performClick()
        // Request ids count up from 0, so a request at the next id means the tap queued a new
        // download.
        assertNotNull(shadowOf(downloadManager).getRequest(removed.id + 1))
    }
}
