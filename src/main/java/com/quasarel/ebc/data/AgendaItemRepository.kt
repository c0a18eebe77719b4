/*
 * Serves agenda items for an event, either as a whole list from the data storage or one at a time
 * from the engagement service, and hands each presenter to the user repository's cache.
 * Single-item requests are memoized per event and item id as replaying observables, and both
 * caches are dropped when the session is invalidated.
 */
package com.quasarel.ebc.data

import com.quasarel.ebc.agendaitems.AgendaItemDataStorage
import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.services.CustomerEngagementService
import com.quasarel.ebc.services.CustomerEngagementServiceFactory
import com.quasarel.ebc.users.UserRepository
import com.quasarel.ebc.users.UserRepositoryFactory
import io.reactivex.Observable

class AgendaItemRepository(
        private val agendaItemDataStorage: AgendaItemDataStorage = AgendaItemDataStorage(),
        private val userRepository: UserRepository = UserRepositoryFactory.userRepository,
        private val customerEngagementService: CustomerEngagementService = CustomerEngagementServiceFactory.customerEngagementService,
        private val analytics: Analytics = AnalyticsFactory.analytics,
        sessionManager: SessionManager = SessionManagerContainer.sessionManager
) : AbstractSessionInvalidationListener(sessionManager) {
    /**
     * Keyed by (eventId, agendaItemId); each value is a cached observable, so later subscribers
     * get the same result without a new request.
     */
    private val agendaItemMap: MutableMap<Pair<String, String>, Observable<AgendaItemDto>> = mutableMapOf()

    override fun invalidate() {
        agendaItemMap.clear()
        agendaItemDataStorage.clearCache()
    }

    fun getAgendaItems(eventId: String): Observable<List<AgendaItemDto>> =
            agendaItemDataStorage.getAgendaItemsForEvent(eventId)
                    .doOnNext { agendaItems -> agendaItems.forEach { cachePresenter(it.presenter) } }
                    .doOnError { analytics.handledError(Analytics.Key.AGENDA_ITEMS_REQUEST_ERROR, it) }


    fun getAgendaItem(eventId: String, agendaItemId: String): Observable<AgendaItemDto> {
        val key = eventId to agendaItemId
        // On a miss the request is built, cached and stored before anyone subscribes; on error the
        // entry is removed, so the next call retries rather than replaying the failure.
        return agendaItemMap[key] ?: customerEngagementService.getAgendaItem(eventId, agendaItemId)
                .doOnError { agendaItemMap.remove(eventId to agendaItemId) }
                .doOnError { analytics.handledError(Analytics.Key.AGENDA_ITEM_REQUEST_ERROR, it) }
                .doOnNext { cachePresenter(it.presenter) }
                .cache()
                .also { agendaItemMap[key] = it }
    }

    private fun cachePresenter(user: UserDto?) {
        user?.let { userRepository.cacheUser(it) }
    }
}
