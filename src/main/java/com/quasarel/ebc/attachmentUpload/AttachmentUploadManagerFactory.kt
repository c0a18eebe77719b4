/*
 * Holds the shared UploadManager; being a var, another implementation can be swapped in.
 */
package com.quasarel.ebc.attachmentUpload

object AttachmentUploadManagerFactory {
    var attachmentUploadManager: UploadManager = AttachmentUploadManager()
}
