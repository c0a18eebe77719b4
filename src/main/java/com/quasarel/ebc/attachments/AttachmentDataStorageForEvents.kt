/*
 * Same cache-then-remote flow keyed by event id. With default arguments its cache is a separate
 * instance from the agenda-item one, so equal ids cannot collide.
 */
package com.quasarel.ebc.attachments

import com.quasarel.ebc.data.ParentDto
import io.reactivex.Observable

class AttachmentDataStorageForEvents(
    cacheStorage: AttachmentDataStorageCache = AttachmentDataStorageCache(),
    private val remoteStorage: AttachmentDataStorageRemote = AttachmentDataStorageRemote()

) : AttachmentDataStorageBase(cacheStorage) {

    fun getAttachmentsForEvent(eventId: String, parents: List<ParentDto>): Observable<List<FileAttachment>> =
        getAttachments(eventId, remoteStorage.getAttachmentsForEvent(eventId, parents))
}
