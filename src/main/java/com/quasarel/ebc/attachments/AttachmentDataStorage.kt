/*
 * Routes attachment lookups: agenda-item and event lists go to separate storages, each building
 * its own in-memory cache and remote source by default. Single stored attachments come from the
 * Room database, queried on the given scheduler. The in-memory caches and the database are cleared
 * by separate calls.
 */
package com.quasarel.ebc.attachments

import com.quasarel.ebc.data.ParentDto
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

class AttachmentDataStorage(
    private val storageForAgendaItems: AttachmentDataStorageForAgendaItems = AttachmentDataStorageForAgendaItems(),
    private val storageForEvents: AttachmentDataStorageForEvents = AttachmentDataStorageForEvents(),
    private val scheduler: Scheduler = Schedulers.io()

) {
    fun getAttachmentsForAgendaItem(agendaItemId: String, parents: List<ParentDto>): Observable<List<FileAttachment>> =
        storageForAgendaItems.getAttachmentsForAgendaItem(agendaItemId, parents)

    fun getAttachmentsForEvent(eventId: String, parents: List<ParentDto>): Observable<List<FileAttachment>> =
        storageForEvents.getAttachmentsForEvent(eventId, parents)

    fun getStoredAttachmentById(attachmentId: String): Observable<AttachmentsRoomEntity> =
        AttachmentsDatabaseFactory.attachmentsDatabase.attachmentsRoomDao().getAttachmentById(attachmentId)
                .subscribeOn(scheduler)
                .toObservable()

    fun clearCache() {
        storageForAgendaItems.clearCache()
        storageForEvents.clearCache()
    }

    fun clearAttachmentDatabase() {
        // scheduleDirect returns at once and the tables are cleared later on the scheduler, so
        // reads started right after this call may still see old rows.
        scheduler.scheduleDirect {
            AttachmentsDatabaseFactory.attachmentsDatabase.clearAllTables()
        }
    }
}
