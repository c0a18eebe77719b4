/*
 * Base for a broadcast receiver that also starts downloads of file attachments. Subclasses supply
 * download.
 */
package com.quasarel.ebc.attachments

import android.content.BroadcastReceiver

abstract class DownloadService: BroadcastReceiver() {

    abstract fun download(fileAttachment: FileAttachment)
}
