/*
 * Loads one event from the service and turns it into its agenda items as a Single. The request
 * runs on the IO scheduler and the result arrives on the main scheduler, and both schedulers can
 * be swapped through the constructor.
 */
package com.quasarel.ebc.agendaitems

import com.quasarel.ebc.data.AgendaItemDto
import com.quasarel.ebc.services.CustomerEngagementService
import com.quasarel.ebc.services.CustomerEngagementServiceFactory

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AgendaItemDataStorageRemote(private val service: CustomerEngagementService = CustomerEngagementServiceFactory.customerEngagementService,
                                  private val ioScheduler: Scheduler = Schedulers.io(),
                                  private val mainScheduler: Scheduler = AndroidSchedulers.mainThread()) {

    /**
     * A null agendaItems list becomes an empty list. Kotlin's sortedBy puts items whose startDate
     * is null first, and the storage class later drops those items. Single.fromObservable ends in
     * an error if the event stream completes without a value.
     */
    fun getAgendaItems(eventId: String): Single<List<AgendaItemDto>>? {

        // Agenda items of the event, sorted by start date
        val observable = service.getEvent(eventId)
            .map { it.agendaItems?.sortedBy { it.startDate } ?: listOf() }

        return Single.fromObservable(observable)
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
    }
}
