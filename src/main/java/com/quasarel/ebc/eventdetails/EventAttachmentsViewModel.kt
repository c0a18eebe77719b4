/*
 * Builds the attachment list for an event screen as one Rx stream: a section for the event itself,
 * then one section per agenda item, each section made into list items with a header by
 * AttachmentListItemFactory. Agenda items arrive on a stream of their own, and each item's
 * attachments are fetched as a separate stream. switchMap and combineLatest join these back
 * together, so any change re-emits the full list. Upload permission for each header comes from the
 * user and event settings, and deletion runs independent delete calls in parallel.
 */
package com.quasarel.ebc.eventdetails

import com.quasarel.ebc.attachmentUpload.AttachmentUploadRepository
import com.quasarel.ebc.attachmentUpload.AttachmentUploadRepositoryFactory
import com.quasarel.ebc.attachments.AttachmentRepository
import com.quasarel.ebc.attachments.AttachmentRepositoryFactory
import com.quasarel.ebc.attachments.FileAttachment
import com.quasarel.ebc.data.AgendaItemDto
import com.quasarel.ebc.data.AgendaItemRepository
import com.quasarel.ebc.data.AgendaItemRepositoryFactory
import com.quasarel.ebc.data.ParentDto
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.util.DateFormatter
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables

class EventAttachmentsViewModel internal constructor(
        private val eventId: String,
        private val eventPrivacySettings: String?,
        private val disableExternalAttachmentUpload: Boolean,
        private val isInternalUser: Boolean = SessionManagerContainer.sessionManager.session.isInternal,
        private val attachmentRepository: AttachmentRepository = AttachmentRepositoryFactory.getAttachmentRepository(),
        private val attachmentUploadRepository: AttachmentUploadRepository = AttachmentUploadRepositoryFactory.attachmentUploadRepository,
        private val agendaItemRepository: AgendaItemRepository = AgendaItemRepositoryFactory.agendaItemRepository,
        private val attachmentListItemFactory: AttachmentListItemFactory = AttachmentListItemFactory(),
        private val mainThread: Scheduler = AndroidSchedulers.mainThread()
) {
    fun getAttachments(): Observable<List<AttachmentListItem>> {
        // Both streams are only assembled here; no request runs until the caller subscribes to the
        // returned Observable.
        val eventAttachmentObs = getEventAttachments()
        val agendaItemAttachmentObs = getAgendaItemAttachments()

        // combineLatest waits until both streams have emitted once, then re-emits the joined list
        // (event section first) on every later update. distinctUntilChanged() drops a list equal
        // to the last one emitted.
        return Observables.combineLatest(
                eventAttachmentObs, agendaItemAttachmentObs
        ) { eventSection: List<AttachmentListItem>, agendaItemSections: List<AttachmentListItem> ->
            (eventSection + agendaItemSections)
        }.distinctUntilChanged()
    }

    fun deleteAttachments(attachmentIds: List<String>): Completable {
        // Each id becomes its own delete call, with its result delivered on mainThread.
        val completeList = attachmentIds.map {
            attachmentUploadRepository.deleteAttachment(it).observeOn(mainThread)
        }
        // merge subscribes to every delete at once, completes after all of them complete, and
        // fails as soon as any one fails; an empty id list completes straight away.
        return Completable.merge(completeList)
    }

    /**
     * Pairs an agenda item with its not-yet-subscribed attachment stream, so the header can be
     * built from the item when that stream emits.
     */
    private data class AgendaItemAttachment(
        val agendaItemDto: AgendaItemDto,
        val attachmentsObs: Observable<List<FileAttachment>>
    )

    private fun getEventAttachments(): Observable<List<AttachmentListItem>> {
        /**
         * Event attachments are requested with the event as their only parent, and the header
         * carries the fixed EVENT_ATTACHMENTS title and the event id.
         */
        return attachmentRepository.getAttachmentsForEvent(eventId,
            listOf(ParentDto(eventId,
                ParentDto.EVENT)))
                .map { attachments ->
                    attachmentListItemFactory.createAttachmentListItems(
                            AttachmentHeader(
                                    name = EVENT_ATTACHMENTS,
                                    agendaItemTime = null,
                                    agendaItemDay = null,
                                    id = eventId,
                                    type = AttachmentHeader.AttachmentHeaderType.EVENT,
                                    canUpload = canUpload()
                            ),
                            attachments
                    )
                }
                .observeOn(mainThread)
    }

    private fun getAgendaItemAttachments(): Observable<List<AttachmentListItem>> {
        // switchMap drops the combined stream of an earlier agenda item list, so only the latest
        // list's sections are shown.
        return agendaItemRepository.getAgendaItems(eventId)
                .map { collection -> convertToAttachmentObs(collection) }
                .switchMap { agendaItemAttachments -> combineAttachmentObs(agendaItemAttachments) }
    }

    // Internal users may always upload; external users only to private events when external upload is enabled.
    fun canUpload(): Boolean {
        // && binds tighter than ||, so for an external user with upload not disabled and privacy
        // "privateAccess" this is false || (true && true) = true; any other privacy value,
        // including null, gives false.
        return isInternalUser || !disableExternalAttachmentUpload && eventPrivacySettings == "privateAccess"
    }

    private fun convertToAttachmentObs(agendaItems: Collection<AgendaItemDto>): List<AgendaItemAttachment> {
        // Built once and shared by every agenda item's parent list.
        val eventParent = ParentDto(eventId, ParentDto.EVENT)
        return agendaItems.map { agendaItemDto ->
            val agendaItemAttachmentsObs = attachmentRepository.getAttachmentsForAgendaItem(agendaItemDto.id,
                listOf(ParentDto(agendaItemDto.id,
                    ParentDto.AGENDA_ITEM),
                    eventParent))
            AgendaItemAttachment(agendaItemDto, agendaItemAttachmentsObs)
        }
    }

    private fun combineAttachmentObs(attachments: List<AgendaItemAttachment>): Observable<List<AttachmentListItem>> {
        val atts = attachments.map { agendaItemAttachment ->
            val agendaItemData = agendaItemAttachment.agendaItemDto
            agendaItemAttachment.attachmentsObs.map { fileAttachments: List<FileAttachment> ->
                attachmentListItemFactory.createAttachmentListItems(
                        AttachmentHeader(
                                name = agendaItemData.displayTitle,
                                agendaItemTime = agendaItemData.startDate?.let { startDate -> DateFormatter().formatTime(startDate) },
                                agendaItemDay = agendaItemData.dayOf(),
                                id = agendaItemData.id,
                                type = AttachmentHeader.AttachmentHeaderType.AGENDA_ITEM,
                                canUpload = canUpload()
                        ),
                        fileAttachments
                )
            }
        }
        // combineLatest over no sources completes without emitting, which would keep the outer
        // combineLatest in getAttachments from ever emitting; a single empty list lets the event
        // section show when there are no agenda items.
        return if (atts.isEmpty()) Observable.just(emptyList<AttachmentListItem>())
                else Observable.combineLatest(atts) { attachmentList ->
                    val list: MutableList<AttachmentListItem> = arrayListOf()
                    // The combiner receives an untyped array, so sections are cast back to lists;
                    // because of type erasure the filter only checks that each element is a List.
                    val objectList: List<Any?> = attachmentList.toList()
                    val mappedList = objectList
                            .filterIsInstance<List<AttachmentListItem>>()
                    // Sections are appended in the order the agenda items were emitted by the
                    // repository.
                    mappedList.map { section ->
                        list.addAll(section)
                    }
                    list
                }
    }
    
    companion object {
        const val EVENT_ATTACHMENTS = "Event Attachments"
    }
}
