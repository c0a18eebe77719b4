package com.quasarel.ebc.agendaitems

import com.quasarel.ebc.data.AgendaItemDto

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

// Main data storage class
// Emits cached items first if available, then the items fetched from the remote
class AgendaItemDataStorage(private val cacheStorage: AgendaItemDataStorageCache = AgendaItemDataStorageCache(),
                            private val remoteStorage: AgendaItemDataStorageRemote = AgendaItemDataStorageRemote()) {

    fun getAgendaItemsForEvent(eventId: String): Observable<List<AgendaItemDto>> {
        // BehaviorSubject replays its latest list to a subscriber that arrives after the cached
        // items were pushed, so they are not lost.
        val subject = BehaviorSubject.create<List<AgendaItemDto>>()

        if (cacheStorage.hasAgendaItems(eventId)) {
            cacheStorage.getAgendaItems(eventId)?.let { cachedAgendaItems ->
                subject.onNext(cachedAgendaItems)
            }
        }

        // Subscribing here starts the request at once, not when the caller subscribes; the subject
        // never completes after a successful fetch.
        remoteStorage.getAgendaItems(eventId)?.apply {
            subscribe({ agendaItems ->
                val filteredAgendaItems = agendaItems?.filter { agendaItemDto ->
                    agendaItemDto.startDate != null
                }
                // A null list from the remote emits nothing and leaves the cache unchanged.
                filteredAgendaItems?.let { itemsWithStartDate ->
                    cacheStorage.cacheAgendaItems(eventId, itemsWithStartDate)
                    subject.onNext(itemsWithStartDate)
                }
            }, { error ->
                // Errors are only forwarded when there is no cached data to fall back on
                if (!cacheStorage.hasAgendaItems(eventId)) {
                    subject.onError(error)
                }
            })
        }

        return subject
    }

    fun clearCache() {
        cacheStorage.clearCache()
    }
}
