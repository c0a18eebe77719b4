/*
 * Holds the shared AttachmentsDatabase, which must be assigned before its first read, or lateinit
 * access throws.
 */
package com.quasarel.ebc.attachments

object AttachmentsDatabaseFactory {

    lateinit var attachmentsDatabase: AttachmentsDatabase
}
