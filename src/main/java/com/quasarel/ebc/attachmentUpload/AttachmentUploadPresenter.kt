/*
 * Drives the attachment upload screen: setUri stores the chosen file and fills in the view's name
 * field and preview, then one of the upload methods sends that file to an event or agenda item
 * through the repository. Results are observed on the main scheduler. On success the view finishes
 * with the new attachment id; on failure the add button comes back; both publish a message through
 * the response manager. The isUploading flag is shared by every path: it lets a re-attached view
 * regain its loading state and decides whether cancelling asks first. setUri must be called before
 * an upload, since both upload methods do nothing while the uri is null.
 */
package com.quasarel.ebc.attachmentUpload

import android.net.Uri
import android.util.Log

import com.quasarel.ebc.EbcPresenter
import com.quasarel.ebc.R
import com.quasarel.ebc.data.AttachmentDto
import com.quasarel.ebc.util.ResponseManager
import com.quasarel.ebc.util.ResponseManagerFactory
import com.quasarel.ebc.util.StringProvider
import com.quasarel.ebc.util.StringProviderFactory

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Presenter responsible for communicating between the [AttachmentUploadView] and the
 * [AttachmentUploadRepository].
 */
class AttachmentUploadPresenter
(
        private val fileInfoProvider: IFileInfoProvider = FileInfoProviderFactory.fileInfoProvider,
        private val attachmentUploadRepository: AttachmentUploadRepository = AttachmentUploadRepositoryFactory.attachmentUploadRepository,
        private val responseManager: ResponseManager = ResponseManagerFactory.responseManager,
        private val stringProvider: StringProvider = StringProviderFactory.stringProvider,
        private val mainScheduler: Scheduler = AndroidSchedulers.mainThread()
) : EbcPresenter<AttachmentUploadView>() {
    // Set by setUploadInProgress and cleared by either result callback; it outlives the view so a
    // recreated view can be put back into the loading state.
    private var isUploading = false
    private var uri: Uri? = null
    private var subscriptions = CompositeDisposable()

    override fun onViewAttached(firstAttach: Boolean) {
        // A view attached mid-upload gets the loading indicator again and loses the add button.
        if (isUploading) {
            setUploadInProgress()
        }
        updateFilePreviewImage()
    }

    fun cancelUpload() {
        subscriptions.dispose()
        view?.finishActivity()
    }

    fun uploadFileToEvent(eventId: String, fileName: String) {
        uri?.let {
            setUploadInProgress()
            // The repository subscribes on its io scheduler; observeOn moves both callbacks to the
            // main thread before they touch the view.
            subscriptions.add(attachmentUploadRepository.uploadAttachmentToEvent(eventId, it, fileName)
                    .observeOn(mainScheduler)
                    .subscribe({ uploadSuccessResponse ->
                        onUploadSuccess(uploadSuccessResponse.id, fileName)
                    }, { uploadErrorResponse ->
                        onUploadFailure(uploadErrorResponse, fileName)
                    }))
        }
    }

    fun showCancelDialog() {
        // Only an upload in flight asks for confirmation; otherwise the screen closes at once.
        if (isUploading) {
            view?.showCancelDialog()
        } else {
            view?.finishActivity()
        }
    }

    fun uploadFileToAgendaItem(agendaItemId: String, fileName: String) {
        uri?.let {
            setUploadInProgress()
            subscriptions.add(attachmentUploadRepository.uploadAttachmentToAgendaItem(agendaItemId, it, fileName)
                    .observeOn(mainScheduler)
                    .subscribe({ uploadSuccessResponse ->
                        onUploadSuccess(uploadSuccessResponse.id, fileName)
                    }, { uploadErrorResponse ->
                        onUploadFailure(uploadErrorResponse, fileName)
                    }))
        }
    }

    private fun setUploadInProgress() {
        view?.showLoadingIndicator()
        view?.hideAddButton()
        isUploading = true
    }

    private fun onUploadSuccess(attachmentId: String, fileName: String) {
        view?.finishWithSuccess(attachmentId, fileName)
        responseManager.publishSuccess(stringProvider.getString(R.string.attachment_upload_success, fileName))
        isUploading = false
    }

    private fun onUploadFailure(throwable: Throwable, fileName: String) {
        Log.e("AttachmentUpload", "Could not upload $fileName", throwable)
        view?.hideLoadingIndicator()
        view?.showAddButton()
        responseManager.publishFailure(stringProvider.getString(R.string.attachment_upload_failure, fileName))
        isUploading = false
    }

    fun setUri(data: Uri?) {
        uri = data
        prepopulateFilename()
        updateFilePreviewImage()
        view?.showAddButton()
    }

    private fun prepopulateFilename() {
        // The provider's name is stripped of every character outside ASCII letters, digits,
        // underscore and hyphen, so "my report.v2.pdf" becomes "my report_v2" and then
        // "myreport_v2".
        uri?.let { uri ->
            val filename = fileInfoProvider.getFileName(uri)
                    .replace("([^a-zA-Z0-9_-]+)".toRegex(), "")
            view?.setFileName(filename)
        }
    }

    private fun updateFilePreviewImage() {
        uri?.let { uri ->
            val imageId = fileInfoProvider.getFilePreviewImage(uri)
            view?.showFilePreviewImage(uri, imageId)
        }
    }
}
