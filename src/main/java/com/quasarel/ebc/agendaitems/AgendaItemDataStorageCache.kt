/*
 * Keeps agenda item lists in memory per event id for the storage class to check, read, replace and
 * clear. A second write for the same key overwrites the first.
 */
package com.quasarel.ebc.agendaitems

import com.quasarel.ebc.data.AgendaItemDto

// Caching class
class AgendaItemDataStorageCache() {

    private val agendaItemsMap = HashMap<String, List<AgendaItemDto>>()

    fun hasAgendaItems(key: String): Boolean {
        return agendaItemsMap.containsKey(key)
    }

    fun getAgendaItems(key: String): List<AgendaItemDto>? {

        return agendaItemsMap[key]
    }

    fun cacheAgendaItems(key: String, agendaItems: List<AgendaItemDto>) {
        agendaItemsMap.put(key, agendaItems)
    }

    fun clearCache() {
        agendaItemsMap.clear()
    }
}
