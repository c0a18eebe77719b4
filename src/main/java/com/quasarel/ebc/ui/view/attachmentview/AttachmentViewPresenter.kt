/*
 * Drives an attachment row's controller from a stored Attachment. setData only stores the item;
 * each onViewAttached pushes name, thumbnail, section title and divider, then branches on the
 * attachment type. File attachments show their size and creator, plus either a downloaded state or
 * live progress from a download-state stream observed on the main scheduler. Other attachments
 * show their URL and open it in a browser when tapped. The subscription is cleared on detach and
 * re-created on the next attach, so setData and the listener setters must run before attach to
 * take effect.
 */
package com.quasarel.ebc.ui.view.attachmentview

import android.view.View
import com.quasarel.ebc.R
import com.quasarel.ebc.attachments.Attachment
import com.quasarel.ebc.attachments.FileAttachment
import com.quasarel.ebc.baseviews.BaseViewPresenter
import com.quasarel.ebc.data.DownloadState
import com.quasarel.ebc.data.DownloadState.COMPLETE
import com.quasarel.ebc.data.DownloadState.DOWNLOADING
import com.quasarel.ebc.data.DownloadState.ERROR
import com.quasarel.ebc.extensions.formatAsFileSize
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Both schedulers are constructor parameters with the platform IO and main-thread defaults, so
 * either can be replaced by passing another Scheduler.
 */
class AttachmentViewPresenter(
    private val ioThread: Scheduler = Schedulers.io(),
    private val mainThread: Scheduler = AndroidSchedulers.mainThread()
) : BaseViewPresenter<AttachmentViewController>() {
    private var attachment: Attachment? = null
    private var sectionTitle: String? = null
    private var bottomDivider: Boolean = false
    /**
     * Cached by updateView so later progress updates can print "downloaded of total" without the
     * attachment; for non-file attachments it holds the URL instead.
     */
    private var totalSizeString: String = ""
    /**
     * Divisor for the progress percentage; stays 0 until a FileAttachment has been rendered.
     */
    private var totalFileSize: Long = 0
    private var creatorName: String? = null
    /**
     * Holds the download-state subscription; it is cleared rather than disposed on detach, so it
     * can accept a new one on the next attach.
     */
    private val disposable = CompositeDisposable()
    /**
     * The current value is passed to the controller each time a state is rendered, so replacing it
     * takes effect only from the next rendered state.
     */
    private var onDownloadAction: (View) -> Unit = {}
    private var onOpenAction: (View) -> Unit = {}

    override fun onViewDetached() {
        disposable.clear()
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Nothing is rendered until setData has supplied an attachment.
        attachment?.let { updateView(it) }
    }

    /**
     * Only stores values; the view is updated on the next onViewAttached.
     */
    fun setData(attachment: Attachment, sectionTitle: String?, bottomDivider: Boolean) {
        this.attachment = attachment
        this.sectionTitle = sectionTitle
        this.bottomDivider = bottomDivider
    }


    /**
     * Sets neutral defaults first (name, grey subtext, hidden progress bar, thumbnail), which the
     * type-specific branches below then overwrite.
     */
    private fun updateView(attachment: Attachment) {
        getController()?.setAttachmentName(attachment.name)
        getController()?.setSubTextColor(R.color.cloudy_blue_two)
        getController()?.hideDownloadProgressBar()
        getController()?.setThumbnail(attachment.iconId)

        sectionTitle?.let {
            getController()?.setSectionTitle(it)
        } ?: getController()?.hideSectionTitle()

        if (bottomDivider) {
            getController()?.showBottomDivider()
        } else {
            getController()?.hideBottomDivider()
        }

        when (attachment) {
            is FileAttachment -> {
                getController()?.setAttachmentSubText(attachment.fileSize.formatAsFileSize())

                totalSizeString = attachment.fileSize.formatAsFileSize()
                totalFileSize = attachment.fileSize
                creatorName = attachment.creatorFullName

                showAttachmentCreatorName()

                // A known local URI means the file is already on the device, so no stream is
                // subscribed.
                if (attachment.downloadedUri != null) {
                    setAttachmentDownloadedState()
                } else {
                    // Errors from the download state stream are ignored
                    disposable.add(
                        attachment.downloadState
                            .subscribeOn(ioThread)
                            .observeOn(mainThread)
                            .subscribe({ successfulUpdate(it) }, { })
                    )
                }
            }
            else -> {
                // The URL takes the place of the size text.
                totalSizeString = attachment.url
                getController()?.setAttachmentSubText(attachment.url)
                getController()?.setAttachmentLayoutClickListener {
                    getController()?.openUrlInBrowser(attachment.url)
                }
            }
        }
    }

    fun setDownloadClickListener(listener: (View) -> Unit) {
        onDownloadAction = listener
    }

    fun setOpenClickListener(listener: (View) -> Unit) {
        onOpenAction = listener
    }

    /**
     * Maps each emitted state to the row's progress bar, subtext, colour and click action.
     */
    private fun successfulUpdate(downloadState: DownloadState) {
        when {
            // Matched with `is` because this state carries bytesDownloaded; tapping is disabled
            // while downloading.
            downloadState is DOWNLOADING -> {
                val bytesDownloaded = downloadState.bytesDownloaded
                val downloadedSize = bytesDownloaded.formatAsFileSize()
                getController()?.setAttachmentLayoutClickListener(null)
                getController()?.showDownloadProgressBar()
                getController()?.setAttachmentSubtext(R.string.download_progress, downloadedSize, totalSizeString)
                getController()?.setDownloadProgressBarTint(R.color.blue_400)
                // For example, 512 of 2048 bytes gives 512.0 / 2048 * 100 = 25.
                getController()?.setDownloadProgressBarValue((bytesDownloaded.toDouble() / totalFileSize * 100).toInt())
                getController()?.setSubTextColor(R.color.blue_400)
                getController()?.hideAttachmentCreatorName()
            }
            downloadState == ERROR -> {
                // Tapping retries through the download listener, while the progress bar stays
                // visible in coral.
                getController()?.setAttachmentLayoutClickListener(onDownloadAction)
                getController()?.showDownloadProgressBar()
                getController()?.setAttachmentSubtext(R.string.download_failed)
                getController()?.setDownloadProgressBarTint(R.color.dark_coral)
                getController()?.setSubTextColor(R.color.dark_coral)
                getController()?.hideAttachmentCreatorName()
            }
            downloadState == COMPLETE -> {
                setAttachmentDownloadedState()
                showAttachmentCreatorName()
            }
            else -> {
                // Any other state is shown as not yet downloaded: total size, grey text, and tap
                // to download.
                getController()?.setAttachmentLayoutClickListener(onDownloadAction)
                getController()?.setAttachmentSubText(totalSizeString)
                getController()?.setSubTextColor(R.color.cloudy_blue_two)
                showAttachmentCreatorName()
            }
        }
    }

    /**
     * Shows the creator only when one was cached from a FileAttachment; otherwise hides the field.
     */
    private fun showAttachmentCreatorName() {
        creatorName?.let {
            getController()?.setAttachmentCreatorName(it)
            getController()?.showAttachmentCreatorName()
        } ?: getController()?.hideAttachmentCreatorName()
    }

    private fun setAttachmentDownloadedState() {
        // Tapping a downloaded file runs the open listener instead of the download listener.
        getController()?.setAttachmentLayoutClickListener(onOpenAction)
        getController()?.hideDownloadProgressBar()
        getController()?.setAttachmentSubtext(R.string.downloaded)
        getController()?.setSubTextColor(R.color.blue_400)
    }
}
