package com.quasarel.ebc.attachmentUpload

import android.net.Uri

import com.quasarel.ebc.data.AbstractSessionInvalidationListener
import com.quasarel.ebc.data.AttachmentDto
import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.services.CustomerEngagementService
import com.quasarel.ebc.services.CustomerEngagementServiceFactory

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody

/**
 * Service class responsible for uploading, and deleting attachments.
 */
class AttachmentUploadRepository(
        private val service: CustomerEngagementService = CustomerEngagementServiceFactory.customerEngagementService,
        private val uploadManager: UploadManager = AttachmentUploadManagerFactory.attachmentUploadManager,
        private val ioScheduler: Scheduler = Schedulers.io(),
        sessionManager: SessionManager = SessionManagerContainer.sessionManager
) : AbstractSessionInvalidationListener(sessionManager) {

    /**
     * Delete requests keyed by attachment id, so repeated deletes of one id share a single
     * request. Emptied when the session is invalidated.
     */
    private var deleteAttachments: MutableMap<String, Completable> = mutableMapOf()

    /**
     * Uploads the attachment in the URI to the event
     * @param eventId Event to upload the attachment to
     * @param uri Location of the file to be uploaded
     * @param fileName Name of the file to be uploaded
     * @return Response to the upload attempt
     */
    fun uploadAttachmentToEvent(eventId: String, uri: Uri, fileName: String): Observable<AttachmentDto> {
        return uploadAttachment("corporate-event", eventId, uri, fileName)
    }

    /**
     * Uploads the attachment in the URI to the Agenda Item
     * @param agendaItemId Agenda Item to upload the attachment to
     * @param uri Location of the file to be uploaded
     * @param fileName Name of the file to be uploaded
     * @return Response to the upload attempt
     */
    fun uploadAttachmentToAgendaItem(agendaItemId: String, uri: Uri, fileName: String): Observable<AttachmentDto> {
        return uploadAttachment("agenda-item", agendaItemId, uri, fileName)
    }

    /**
     * Uploads the attachment in the URI to a server or error if the file doesn't exist
     * @param resourceType Type of the resource the attachment belongs to
     * @param resourceId Id of the resource the attachment belongs to
     * @param uri Location of the file to be upload
     * @param fileName Name of the file to be uploaded
     * @return upload response
     */
    private fun uploadAttachment(resourceType: String, resourceId: String, uri: Uri, fileName: String): Observable<AttachmentDto> {
        // A missing file yields an error Observable instead of a thrown exception, so the failure
        // reaches the subscriber's error handler.
        return if (uploadManager.fileExists(uri)) {
            val multipartBody = uploadManager.getMultipartBody(uri, fileName)
            // The service call runs on the io scheduler, off the caller's thread.
            service.uploadAttachment(resourceType, resourceId, multipartBody).subscribeOn(ioScheduler)
        } else {
            Observable.error(Throwable("File does not exist"))
        }
    }

    /**
     * Deletes the attachment in the system.
     * @param attachmentId Attachment to delete
     * @return Response
     */
    fun deleteAttachment(attachmentId: String): Completable {
        return deleteAttachments.getOrPut(attachmentId) {
            // cache() runs the request once, on its first subscription, and replays its completion
            // to later subscribers until invalidate() clears the map. A failure drops the entry, so
            // a retry sends the request again.
            service.deleteAttachment(attachmentId)
                    .subscribeOn(ioScheduler)
                    .doOnError { deleteAttachments.remove(attachmentId) }
                    .cache()
        }
    }

    /**
     * Drops cached deletes so results from the previous session are never replayed.
     */
    override fun invalidate() {
        deleteAttachments.clear()
    }
}
