/*
 * Holds the app-wide DownloadService, which must be assigned before its first read, or lateinit
 * access throws.
 */
package com.quasarel.ebc.attachments

object DownloadServiceFactory {

    lateinit var downloadService: DownloadService
}
