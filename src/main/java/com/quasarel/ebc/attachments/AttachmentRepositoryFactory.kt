/*
 * Creates one AttachmentRepository when the object is first used and returns that same instance to
 * every caller.
 */
package com.quasarel.ebc.attachments

object AttachmentRepositoryFactory {

    private val attachmentRepository: AttachmentRepository = AttachmentRepository()

    fun getAttachmentRepository(): AttachmentRepository {
        return attachmentRepository
    }
}
