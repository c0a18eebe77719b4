package com.quasarel.ebc.attachmentUpload

/**
 * Singleton factory to provide the instance of [AttachmentUploadRepository]. Holds initialization
 * via a [lazy] delegate.
 */
object AttachmentUploadRepositoryFactory {
    /**
     * Built on first access and shared afterwards, so every caller shares one delete cache.
     */
    val attachmentUploadRepository by lazy { AttachmentUploadRepository() }
}
