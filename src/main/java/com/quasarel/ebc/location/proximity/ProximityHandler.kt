/*
 * Checks the signed-in user into their visits when a beacon range is entered for a building.
 * enteredRangeForBuilding passes through a beacon-group check, a valid session and a same-day
 * guard. It then reads visits from the repository, drops those already checked into today, checks
 * into the rest and shows one notification. Analytics events record the no-visit,
 * already-checked-in and per-visit check-in outcomes, and any error in the chain resets the
 * same-day guard.
 */
package com.quasarel.ebc.location.proximity

import android.content.Context
import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.analytics.LobbyVisitorAlreadyCheckIn
import com.quasarel.ebc.analytics.LobbyVisitorHasNoVisit
import com.quasarel.ebc.analytics.LobbyVisitorNotifiedAboutCheckIn
import com.quasarel.ebc.data.CheckInDto
import com.quasarel.ebc.data.VisitDto
import com.quasarel.ebc.location.SameDayProtector
import com.quasarel.ebc.location.SameDayProtectorFactory
import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.notifications.NotificationHelper
import com.quasarel.ebc.profile.VisitRepository
import com.quasarel.ebc.profile.VisitRepositoryFactory
import io.reactivex.Completable
import io.reactivex.Observable
import org.joda.time.DateTime
import java.util.Date

class ProximityHandler(
    context: Context,
    private val notificationHelper: NotificationHelper = NotificationHelper(context),
    private val visitRepository: VisitRepository = VisitRepositoryFactory.visitRepository,
    private val sameDayProtector: SameDayProtector = SameDayProtectorFactory.beaconEntryProtector,
    private val sessionManager: SessionManager = SessionManagerContainer.sessionManager,
    private val analytics: Analytics = AnalyticsFactory.analytics
) {
    fun enteredRangeForBuilding(beaconGroup: Int, buildingCode: Int) {
        // Only beacon groups below 1000 go on, and nothing happens without a valid session or once
        // the guard reports a trigger today.
        if (beaconGroup < 1000
            && sessionManager.hasValidSession() && !sameDayProtector.hasTriggeredToday()
        ) {
            // Set inside the chain so the completion callback can tell whether a check-in batch
            // ran; it stays null when no non-empty list came through.
            var nonEmptyVisits: List<VisitDto>? = null
            visitRepository.getVisitObservable()
                .flatMap { filterForVisitsWithNoCheckIn(it) }
                .filter { it.isNotEmpty() }
                .flatMapCompletable { visits ->
                    nonEmptyVisits = visits
                    checkInToVisits(visits, buildingCode)
                }
                .subscribe(
                    {
                        // Runs only after the visit stream and every merged check-in have
                        // completed.
                        nonEmptyVisits?.let {
                            if (it.isNotEmpty()) {
                                notificationHelper.sendCheckInNotification()
                            }
                        }
                    },
                    {
                        // Reset so a later entry can trigger the check-in again.
                        sameDayProtector.invalidate()
                    }
                )
        }
    }

    // Remove visits that are already checked into for today.
    private fun filterForVisitsWithNoCheckIn(visits: List<VisitDto>): Observable<List<VisitDto>> {
        // An empty visit list gives an empty Observable, so nothing reaches the check-in step and
        // no notification is sent.
        if (visits.isEmpty()) {
            analytics.log(LobbyVisitorHasNoVisit())
            return Observable.empty()
        }

        val noCheckIns = visits.filterNot(::alreadyCheckedIn)
        // The empty list is still emitted here, but the filter in enteredRangeForBuilding drops
        // it.
        if (noCheckIns.isEmpty()) {
            analytics.log(LobbyVisitorAlreadyCheckIn())
        }
        return Observable.just(noCheckIns)
    }

    private fun checkInToVisits(visits: List<VisitDto>, buildingCode: Int): Completable {
        val checkInCompletables = ArrayList<Completable>(visits.size)
        for (visit in visits) {
            val completable = visitRepository.checkIn(visit.id, buildingCode)
                .doOnComplete {
                    analytics.log(
                        LobbyVisitorNotifiedAboutCheckIn(
                            visit.id,
                            visit.event?.id,
                            visit.event?.title
                        )
                    )
                }
            checkInCompletables.add(completable)
        }

        // merge subscribes to every check-in and completes when all do; the first failure ends it
        // with an error, which resets the guard.
        return Completable.merge(checkInCompletables)
    }

    /**
     * A null or empty check-in list counts as not checked in.
     */
    private fun alreadyCheckedIn(visit: VisitDto): Boolean =
        visit.checkIns?.let { it.isNotEmpty() and checkedInToday(it) } ?: false

    private fun checkedInToday(checkInDtos: List<CheckInDto>) =
        checkInDtos.any { DateTime.now().sameDate(it.date) }
}

/**
 * Compares day-of-year and year, so day 45 of two different years is not the same date.
 */
fun DateTime.sameDate(date: Date): Boolean {
    val compareTo = DateTime(date)
    return (dayOfYear() == compareTo.dayOfYear()) and (year() == compareTo.year())
}
