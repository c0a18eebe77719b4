/*
 * Merges an in-memory cache with a remote fetch. Callers get a BehaviorSubject that first replays
 * any cached list for the key, then emits the fresh remote list, which also replaces the cache
 * entry.
 */
package com.quasarel.ebc.attachments

import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

open class AttachmentDataStorageBase(protected val cacheStorage: AttachmentDataStorageCache) {

    protected fun getAttachments(key: String, remoteObs: Single<List<FileAttachment>>): BehaviorSubject<List<FileAttachment>> {
        val attachmentsSubject = BehaviorSubject.create<List<FileAttachment>>()

        if (cacheStorage.hasAttachments(key)) {
            cacheStorage.getAttachments(key)?.let {
                attachmentsSubject.onNext(it)
            }
        }

        // The remote Single is subscribed here, before the subject is returned, so the fetch
        // starts even if nobody subscribes to the result.
        remoteObs.subscribe(
            {
                cacheStorage.cacheAttachments(key, it)
                attachmentsSubject.onNext(it)
            },
            {
                // Ignore the error if we are returning cached values
                if (!cacheStorage.hasAttachments(key)) {
                    attachmentsSubject.onError(it)
                }
            }

        )
        return attachmentsSubject
    }

    fun clearCache() {
        cacheStorage.clearCache()
    }

}
