/*
 * Shows an event's attachment list and lets the user select and delete attachments. Loading
 * combines a cached attachments stream with a cached current-user stream and rebuilds a map of
 * DeletableAttachment wrappers keyed by header or file id. A file is marked deletable when the
 * current user uploaded it or is internal. Delete mode is a flag: deletePressed turns it on, and
 * onBackPressed or a successful delete turns it off. Detaching disposes work in flight; the next
 * load puts the view back into delete mode and resubmits a delete that never finished.
 */
package com.quasarel.ebc.eventdetails

import com.quasarel.ebc.EbcPresenter
import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AttachmentsDeleteSuccess
import com.quasarel.ebc.analytics.AttachmentsEnterDeleteMode
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.analytics.EventDownloadAttachment
import com.quasarel.ebc.analytics.EventViewAttachment
import com.quasarel.ebc.attachments.DownloadService
import com.quasarel.ebc.attachments.DownloadServiceFactory
import com.quasarel.ebc.attachments.FileAttachment
import com.quasarel.ebc.data.UserDto
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.users.UserByIdViewModel

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables

internal class EventAttachmentsPresenter(
    private val eventId: String,
    private val eventName: String,
    private val eventPrivacySettings: String?,
    private val disableExternalAttachmentUpload: Boolean,
    private val mainScheduler: Scheduler = AndroidSchedulers.mainThread(),
    private val eventAttachmentsViewModel: EventAttachmentsViewModel = EventAttachmentsViewModel(
        eventId, eventPrivacySettings, disableExternalAttachmentUpload
    ),
    private val userViewModel: UserByIdViewModel = UserByIdViewModel(SessionManagerContainer.sessionManager.session.userId),
    private val analytics: Analytics = AnalyticsFactory.analytics,
    private val downloadService: DownloadService = DownloadServiceFactory.downloadService
) : EbcPresenter<EventAttachmentsView>() {

    private val subscriptions = CompositeDisposable()
    private var cachedAttachmentsObs: Observable<List<AttachmentListItem>>? = null
    private var cachedUserObs: Observable<UserDto>? = null
    private var inDeleteMode = false
    private var deleteInProgress = false
    /**
     * Keys come from getAttachmentId. The map survives loads that are not refreshes, so selection
     * state outlives a detach and re-attach; a refresh clears it.
     */
    internal val attachmentDecorators = mutableMapOf<String, DeletableAttachment>()

    /**
     * On first attach the attachments are fetched again; later attaches replay the cached list.
     */
    override fun onViewAttached(firstAttach: Boolean) {
        loadAttachments(firstAttach)
    }

    override fun onViewDetached() {
        // clear() disposes pending loads and deletes but keeps the container usable for the next
        // attach.
        subscriptions.clear()
    }

    override fun refresh() {
        loadAttachments(true)
    }

    fun canUpload() = eventAttachmentsViewModel.canUpload()

    fun deletePressed() {
        if (inDeleteMode) {
            // In delete mode the confirmation dialog appears only when at least one item is
            // selected; otherwise the press does nothing.
            val selectedDecorator = attachmentDecorators.values.find { it.deleteSelected }
            if (selectedDecorator != null) {
                view?.showDeleteConfirmationDialog()
            }
        } else {
            enterDeleteMode()
        }
    }

    /**
     * Returns true only when the press was used to leave delete mode.
     */
    fun onBackPressed(): Boolean {
        var backPressHandled = false
        if (inDeleteMode) {
            backPressHandled = true
            inDeleteMode = false
            view?.exitDeleteMode()
        }
        return backPressHandled
    }

    fun deleteAttachments() {
        view?.showLoadingIndicator()
        deleteInProgress = true
        // Selected headers are skipped, so two selected files plus a selected header give two ids.
        val attachmentIdsToDelete = attachmentDecorators.values
            .filter { it.deleteSelected }
            .filter { it.attachment is AttachmentListItemFile }
            .map { it.attachment as AttachmentListItemFile }
            .map { it.file.id }

        subscriptions.add(
            eventAttachmentsViewModel.deleteAttachments(attachmentIdsToDelete)
                .subscribe({
                    view?.hideLoadingIndicator()
                    view?.exitDeleteMode()
                    inDeleteMode = false
                    deleteInProgress = false
                    // Map keys for files are their ids, so removing by id drops exactly the
                    // deleted files.
                    attachmentIdsToDelete.forEach {
                        attachmentDecorators.remove(it)
                    }
                    analytics.log(AttachmentsDeleteSuccess(eventId, eventName))
                    view?.showAttachments(attachmentDecorators.values.toList())
                }, {
                    analytics.handledError(Analytics.Key.ATTACHMENT_DELETE_ERROR, it)
                    view?.hideLoadingIndicator()
                    view?.showDeleteAttachmentsError()
                    // inDeleteMode stays true on failure, so the selection remains and the user
                    // can try again.
                    deleteInProgress = false
                })
        )
    }

    private fun loadAttachments(refresh: Boolean) {
        view?.showLoadingIndicator()
        subscriptions.add(Observables
            .combineLatest(
                createCachedAttachmentsObservable(refresh),
                createCachedUserObservable()
            )
            { listItems, user ->
                if (refresh) {
                    // A refresh rebuilds the map so removed attachments disappear; other loads
                    // reuse existing decorators and keep their selection.
                    attachmentDecorators.clear()
                }

                listItems.forEach {
                    attachmentDecorators[getAttachmentId(it)] =
                            attachmentDecorators[getAttachmentId(it)].let { decorator ->
                                val isUserAttachment = if (it is AttachmentListItemFile) {
                                    val attachUser = it.file.wwtUserId
                                    (attachUser != null && attachUser == user.id) || user.isInternal
                                } else {
                                    false
                                }
                                // An existing decorator wins, so its selection and original
                                // deletable flag are kept.
                                decorator ?: DeletableAttachment(it, isUserAttachment)
                            }
                }
                // The combined value is only a signal; the result lives in attachmentDecorators.
                Unit
            }
            .observeOn(mainScheduler)
            .subscribe({
                view?.hideLoadingIndicator()
                view?.showAttachments(attachmentDecorators.values.toList())
                // Restores delete mode in the view after a re-attach, which also restarts a delete
                // interrupted by a detach.
                if (inDeleteMode) {
                    enterDeleteMode()
                }
            }) {
                view?.handleError(it)
            })
    }

    private fun enterDeleteMode() {
        inDeleteMode = true
        analytics.log(AttachmentsEnterDeleteMode(eventId, eventName))
        view?.enterDeleteMode()

        // deleteInProgress is still true when an earlier delete was disposed before finishing, so
        // it is sent again with the current selection.
        if (deleteInProgress) {
            deleteAttachments()
        }
    }

    private fun createCachedUserObservable(): Observable<UserDto> {
        if (cachedUserObs == null) {
            // The user is fetched once and replayed, even on refresh; a failure is dropped so the
            // next load retries.
            cachedUserObs = userViewModel.getUser(false).cache().doOnError { cachedUserObs = null }
        }
        return cachedUserObs!!
    }

    // A failed cached observable would keep replaying its error, so it is dropped on error to allow a retry
    private fun createCachedAttachmentsObservable(refresh: Boolean): Observable<List<AttachmentListItem>> {
        if (refresh || cachedAttachmentsObs == null) {
            cachedAttachmentsObs = eventAttachmentsViewModel.getAttachments().cache().doOnError { cachedAttachmentsObs = null }
        }
        return cachedAttachmentsObs!!
    }

    fun downloadAttachment(fileAttachment: FileAttachment) {
        // The event is logged first, then the transfer is handed to the download service.
        analytics.log(EventDownloadAttachment(eventName = eventName, eventId = eventId, attachmentName = fileAttachment.name, attachmentId = fileAttachment.id))
        downloadService.download(fileAttachment)
    }

    /**
     * Only logs the view event; opening the file is left to the caller.
     */
    fun openingAttachment(fileAttachment: FileAttachment) {
        analytics.log(EventViewAttachment(eventName = eventName, eventId = eventId, attachmentName = fileAttachment.name, attachmentId = fileAttachment.id))
    }

    /**
     * Headers and files share one key space; any other item type falls back to a single shared
     * key.
     */
    internal fun getAttachmentId(listItem: AttachmentListItem) = when (listItem) {
        is AttachmentListItemHeader -> listItem.header.id
        is AttachmentListItemFile -> listItem.file.id
        else -> ""
    }
}
