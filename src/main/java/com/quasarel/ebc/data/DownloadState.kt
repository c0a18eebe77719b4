/*
 * Models the states of a download; only the downloading state carries a byte count.
 */
package com.quasarel.ebc.data

sealed class DownloadState {
    object NOT_DOWNLOADED : DownloadState()
    data class DOWNLOADING(val bytesDownloaded: Int) : DownloadState()
    object COMPLETE : DownloadState()
    object ERROR : DownloadState()
}
