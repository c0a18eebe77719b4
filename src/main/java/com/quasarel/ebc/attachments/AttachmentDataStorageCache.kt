package com.quasarel.ebc.attachments

import java.util.concurrent.ConcurrentHashMap

/**
 * In-memory only, keyed by agenda item or event id. Each storage gets its own instance by default.
 */
class AttachmentDataStorageCache {
    // Written by remote fetches on io threads while callers read it.
    private val attachmentsMap = ConcurrentHashMap<String, List<FileAttachment>>()

    fun hasAttachments(key: String) = attachmentsMap.containsKey(key)
    fun getAttachments(key: String) = attachmentsMap[key]
    fun cacheAttachments(key: String, attachments: List<FileAttachment>) {
        attachmentsMap[key] = attachments
    }

    fun clearCache() = attachmentsMap.clear()

}
