/*
 * Loads the attachment list for an event or agenda item from AttachmentDataStorage and fills in
 * each attachment's downloadedUri from the locally stored record before emitting the list. Each
 * public getter flat-maps the storage result into transformDownloadedInfo, which looks up every
 * attachment in turn on the io scheduler. Errors from loading the list itself are reported to
 * analytics and still passed downstream. As a session invalidation listener, it clears the storage
 * cache on invalidate and wipes the attachment database on logout.
 */
package com.quasarel.ebc.attachments

import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.data.AbstractSessionInvalidationListener
import com.quasarel.ebc.data.ParentDto
import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

class AttachmentRepository(
    sessionManager: SessionManager = SessionManagerContainer.sessionManager,
    private val analytics: Analytics = AnalyticsFactory.analytics,
    private val attachmentDataStorage: AttachmentDataStorage = AttachmentDataStorage(),
    private val ioThread: Scheduler = Schedulers.io()
) : AbstractSessionInvalidationListener(sessionManager) {

    override fun invalidate() {
        attachmentDataStorage.clearCache()
    }

    override fun logout() {
        attachmentDataStorage.clearAttachmentDatabase()
    }

    fun getAttachmentsForEvent(eventId: String, parents: List<ParentDto>): Observable<List<FileAttachment>> {
        return attachmentDataStorage.getAttachmentsForEvent(eventId, parents)
            .flatMap { fileAttachmentList -> transformDownloadedInfo(fileAttachmentList) }
            .doOnError { error -> analytics.handledError(Analytics.Key.LOAD_ATTACHMENTS_ERROR, error) }
    }

    fun getAttachmentsForAgendaItem(agendaItemId: String, parents: List<ParentDto>): Observable<List<FileAttachment>> {
        return attachmentDataStorage.getAttachmentsForAgendaItem(agendaItemId, parents)
            .flatMap { fileAttachmentList -> transformDownloadedInfo(fileAttachmentList) }
            .doOnError { error -> analytics.handledError(Analytics.Key.LOAD_ATTACHMENTS_ERROR, error) }
    }

    /**
     * concatMap handles one lookup at a time, so the emitted list keeps the input order. toList
     * emits once, after every lookup has finished.
     */
    private fun transformDownloadedInfo(fileAttachmentList: List<FileAttachment>): Observable<List<FileAttachment>> {
        return Observable.fromIterable(fileAttachmentList)
            .concatMap { fileAttachment -> updateDownloadedInfoFromStorage(fileAttachment) }
            .toList()
            .toObservable()
    }

    /**
     * The attachment is changed in place and the same object is returned. onErrorReturn turns a
     * failed lookup into the unchanged attachment, so one missing record does not fail the whole
     * list.
     */
    private fun updateDownloadedInfoFromStorage(fileAttachment: FileAttachment): Observable<FileAttachment> {
        return attachmentDataStorage.getStoredAttachmentById(fileAttachment.id)
            .subscribeOn(ioThread)
            .map { storedAttachment ->
                fileAttachment.downloadedUri = storedAttachment.downloadedUri
                fileAttachment
            }
            .onErrorReturn { fileAttachment }
    }
}
