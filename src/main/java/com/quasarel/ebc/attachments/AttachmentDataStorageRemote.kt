/*
 * Fetches attachment lists from the engagement service and turns each response into a sorted list
 * of FileAttachment. The outer class picks the service call for an agenda item or an event. It
 * hands the response Single to a nested pipeline, which subscribes on the io scheduler, converts
 * the DTOs with the given parents and sorts them by localized name.
 */
package com.quasarel.ebc.attachments

import com.google.gson.JsonParseException
import com.quasarel.ebc.data.AttachmentDto
import com.quasarel.ebc.data.AttachmentPayloadDto
import com.quasarel.ebc.data.ParentDto
import com.quasarel.ebc.extensions.localizedStringComparator
import com.quasarel.ebc.services.CustomerEngagementService
import com.quasarel.ebc.services.CustomerEngagementServiceFactory
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class AttachmentDataStorageRemote(
    private val engagementService: CustomerEngagementService = CustomerEngagementServiceFactory.customerEngagementService,
    private val storageForAgendaItems: AttachmentDataStorageRemoteBase = AttachmentDataStorageRemoteBase(),
    private val storageForEvents: AttachmentDataStorageRemoteBase = AttachmentDataStorageRemoteBase()
) {

    fun getAttachmentsForAgendaItem(agendaItemId: String, parents: List<ParentDto>): Single<List<FileAttachment>> =
        storageForAgendaItems.getAttachments(engagementService.getCorporateEventAttachmentsForAgendaItem(agendaItemId), parents)

    fun getAttachmentsForEvent(eventId: String, parents: List<ParentDto>): Single<List<FileAttachment>> =
        storageForEvents.getAttachments(engagementService.getCorporateEventAttachmentsForEvent(eventId), parents)

    class AttachmentDataStorageRemoteBase(private val ioScheduler: Scheduler = Schedulers.io()) {

        fun getAttachments(attachmentsObs: Single<Response<AttachmentPayloadDto>>, parents: List<ParentDto>): Single<List<FileAttachment>> =
            attachmentsObs
                .subscribeOn(ioScheduler)
                .map { transformAttachmentResponse(it, parents) }
                .map { sortByName(it) }
                .onErrorReturn {
                    excludeJsonParseException(it)
                }

        private fun transformAttachmentResponse(response: Response<AttachmentPayloadDto>, parents: List<ParentDto>): List<FileAttachment> {
            // A failed HTTP status, for example 404, becomes a plain Throwable. It is not a
            // JsonParseException, so it reaches the caller as an error, which
            // AttachmentDataStorageBase drops when a cached list exists for the key.
            if (!response.isSuccessful) throw Throwable("Retrieving attachments unsuccessful")
            // A missing body, or a null at any level of the nested payload, yields an empty list
            // rather than an error.
            val attachmentDtos: List<AttachmentDto> = response.body()?.attachment?.data?.data ?: listOf()
            return attachmentDtos.map { FileAttachment.from(it, parents) }
        }

        private fun excludeJsonParseException(error: Throwable): List<FileAttachment> {
            // Unparseable JSON yields an empty list instead of an error; other errors are rethrown.
            if (error is JsonParseException) return listOf()
            throw error
        }

        /**
         * Sort list of attachments by name using a localized string comparator
         */
        private fun sortByName(attachments: List<FileAttachment>) = attachments.sortedWith(localizedStringComparator { it.name })
    }
}
