/*
 * Starts attachment downloads through the Android DownloadManager and reports their progress on
 * each attachment's own state subject. download enqueues a request, stores a tracker under the
 * returned download id and starts a poll that publishes progress. onReceive handles the system's
 * status broadcast: it publishes COMPLETE or ERROR, drops the tracker and, on success, stores the
 * local URI in the Room database. The poll and the broadcast can run on different threads, so
 * trackers live in a concurrent map and each tracker serialises its own state changes.
 */
package com.quasarel.ebc.attachments

import android.app.DownloadManager
import android.content.Context
import android.content.Intent

import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.data.DownloadState

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * DownloadService implementation backed by the system DownloadManager.
 */
internal class DownloadServiceInternal(
    private val downloadManager: DownloadManager,
    private val downloadRequestFactory: DownloadRequestFactory = DownloadRequestFactory(),
    val scheduler: Scheduler = Schedulers.io(),
    attachmentsDatabase: AttachmentsDatabase = AttachmentsDatabaseFactory.attachmentsDatabase,
    val analytics: Analytics = AnalyticsFactory.analytics
) : DownloadService() {

    companion object {
        /**
         * Delay before the first poll and between later polls.
         */
        const val PERIOD_MS = 500L
    }

    /**
     * Binds one enqueued download to its attachment and to the poll subscription, which must be
     * disposed when the download ends.
     */
    private data class DownloadTracker(val updateDisposable: Disposable, val attachment: FileAttachment) {
        fun getStateSubject(): Subject<DownloadState> = attachment.downloadState
        fun getFileId() = attachment.id
        fun getFileName() = attachment.name
        /**
         * Set once a final state is sent, so a poll tick that arrives later cannot push
         * DOWNLOADING after COMPLETE or ERROR.
         */
        private var done = false

        fun getDownloadedUri(): String? {
            return attachment.downloadedUri
        }

        fun setDownloadedUri(downloadedUri: String?) {
            attachment.downloadedUri = downloadedUri
        }

        fun complete() {
            // Locks on the same subject that downloading locks on, so the done flag and the final
            // emission change in one step.
            synchronized(getStateSubject()) {
                done = true
                getStateSubject().onNext(DownloadState.COMPLETE)
                updateDisposable.dispose()
            }
        }

        fun error() {
            synchronized(getStateSubject()) {
                done = true
                getStateSubject().onNext(DownloadState.ERROR)
                updateDisposable.dispose()
            }
        }

        /**
         * Called from poll ticks with the bytes-downloaded count read from the query cursor, and
         * ignored once a final state has been sent.
         */
        fun downloading(progress: Int) {
            synchronized(getStateSubject()) {
                if (!done) {
                    getStateSubject().onNext(DownloadState.DOWNLOADING(progress))
                }
            }
        }
    }

    /**
     * Tracks downloads that are currently in process.
     */
    private val pendingDownloads = ConcurrentHashMap<Long, DownloadTracker>()
    private val attachmentsRoomDao: AttachmentsRoomDao = attachmentsDatabase.attachmentsRoomDao()

    override fun onReceive(context: Context, intent: Intent) {
        // An id with no tracker, including the -1 used when the extra is missing, emits nothing
        // below, because every tracker call is null-safe.
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        val cursor = downloadManager.query(downloadRequestFactory.createQuery(downloadId))
        val downloadTracker = pendingDownloads[downloadId]

        val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
        val localUriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
        // A missing row, status column or local-URI column counts as a failure, but it is reported
        // only when a tracker exists.
        if (cursor.moveToFirst() && statusIndex >= 0 && localUriIndex >= 0) {
            val status = cursor.getInt(statusIndex)
            when (status) {
                DownloadManager.STATUS_PENDING,
                DownloadManager.STATUS_RUNNING,
                DownloadManager.STATUS_PAUSED -> {
                    // Wait for the next update broadcast
                }
                // The tracker completes before it is removed, and the database write is only
                // queued afterwards, so observers see COMPLETE without waiting for storage.
                DownloadManager.STATUS_SUCCESSFUL -> {
                    val uri = cursor.getString(localUriIndex)
                    // The uri is set first, so an observer of the complete state can open the file.
                    downloadTracker?.setDownloadedUri(uri)
                    downloadTracker?.complete()
                    pendingDownloads.remove(downloadId)
                    downloadTracker?.getFileId()?.let {
                        insertAttachment(it, uri)
                    }
                }
                else -> {
                    downloadTracker?.error()
                    pendingDownloads.remove(downloadId)
                }
            }
        } else if (downloadTracker != null) {
            downloadTracker.error()
            pendingDownloads.remove(downloadId)
            analytics.handledError(
                Analytics.Key.ATTACHMENT_DOWNLOAD_ERROR,
                "onReceive: Empty download cursor for ${downloadTracker.getFileName()}"
            )
        }
        cursor.close()
    }

    override fun download(fileAttachment: FileAttachment) {
        // Checks by attachment id, not download id, so a second call for a file already in the map
        // does nothing. The scan is linear in the number of pending downloads.
        val isDownloadInProgress = pendingDownloads.any { it.value.getFileId() == fileAttachment.id }
        if (isDownloadInProgress) return


        val downloadId = requestDownload(fileAttachment.url, fileAttachment.name)
        // The poll starts before the tracker is stored. Its first tick comes a full period later,
        // and a tick that finds no tracker only skips the progress update.
        pendingDownloads[downloadId] = DownloadTracker(
            intervalSubscription(downloadId, fileAttachment.name),
            fileAttachment
        )
    }

    private fun intervalSubscription(downloadId: Long, fileName: String): Disposable {
        return Observable.interval(PERIOD_MS, TimeUnit.MILLISECONDS, scheduler)
            .subscribe {
                val cursor = downloadManager.query(downloadRequestFactory.createQuery(downloadId))
                val downloadTracker = pendingDownloads[downloadId]
                val bytesDownloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                // An empty cursor or a missing column is only logged here, and ending the download
                // is left to onReceive.
                if (cursor.moveToFirst() && bytesDownloadedIndex >= 0) {
                    val bytesDownloaded = cursor.getInt(bytesDownloadedIndex)
                    downloadTracker?.downloading(bytesDownloaded)
                } else {
                    analytics.handledError(Analytics.Key.ATTACHMENT_DOWNLOAD_ERROR, "Empty download cursor for $fileName")
                }
                cursor.close()
            }
    }

    private fun requestDownload(url: String, fileName: String): Long {
        return downloadManager.enqueue(downloadRequestFactory.createRequest(url, fileName))
    }

    /**
     * Store attachment in database
     */
    fun insertAttachment(attachmentId: String, downloadedFileUri: String) {
        // Runs the insert on the service's scheduler, so the caller returns before the row is
        // written.
        scheduler.scheduleDirect {
            val attachment = AttachmentsRoomEntity(attachmentId, downloadedFileUri)
            attachmentsRoomDao.insert(attachment)
        }
    }
}
