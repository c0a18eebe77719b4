/*
 * Keys the shared cache-then-remote logic by agenda item id, so each item's last fetched list is
 * cached and emitted first on the next request.
 */
package com.quasarel.ebc.attachments

import com.quasarel.ebc.data.ParentDto
import io.reactivex.Observable

class AttachmentDataStorageForAgendaItems(
    cacheStorage: AttachmentDataStorageCache = AttachmentDataStorageCache(),
    private val remoteStorage: AttachmentDataStorageRemote = AttachmentDataStorageRemote()

) : AttachmentDataStorageBase(cacheStorage) {

    fun getAttachmentsForAgendaItem(agendaItemId: String, parents: List<ParentDto>): Observable<List<FileAttachment>> =
        getAttachments(agendaItemId, remoteStorage.getAttachmentsForAgendaItem(agendaItemId, parents))
}
