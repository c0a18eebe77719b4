/*
 * Fetches the signed-in user's visits and posts check-ins through the visit service, subscribing
 * on the IO scheduler and reporting failures to analytics. A successful check-in pushes the visit
 * id into checkinStream so that other listeners learn of it, while a failed one never reaches that
 * stream.
 */
package com.quasarel.ebc.profile

import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.analytics.CheckInInsufficientProfileData
import com.quasarel.ebc.data.AbstractSessionInvalidationListener
import com.quasarel.ebc.data.CheckInDto
import com.quasarel.ebc.data.VisitDto
import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.network.isHttpError
import com.quasarel.ebc.services.VisitService
import com.quasarel.ebc.services.VisitServiceFactory
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.net.HttpURLConnection
import org.joda.time.DateTime

class VisitRepository(
    private val visitService: VisitService = VisitServiceFactory.visitService,
    private val sessionManager: SessionManager = SessionManagerContainer.sessionManager,
    private val ioScheduler: Scheduler = Schedulers.io(),
    private val analytics: Analytics = AnalyticsFactory.analytics,
    val checkinStream: PublishSubject<String> = PublishSubject.create()
) : AbstractSessionInvalidationListener(sessionManager) {

    fun getVisitObservable(): Observable<List<VisitDto>> {
        // The user id is read from the session on each call, so a newly signed-in user gets their
        // own visits without rebuilding the repository.
        return visitService.getVisit(sessionManager.session.userId)
            .subscribeOn(ioScheduler)
            .doOnError { analytics.handledError(Analytics.Key.VISIT_REQUEST_ERROR, it) }
    }

    /**
     * Session invalidation needs no work here because the repository keeps no fetched visit data.
     */
    override fun invalidate() {}

    fun checkIn(visitId: String, buildingCode: Int): Completable {
        val dto = CheckInDto(
            date = DateTime.now().toDate(),
            visitId = visitId,
            buildingCode = buildingCode
        )
        // The id is emitted only after the server accepts the check-in; doOnError only logs, so
        // callers still receive the failure.
        return visitService.checkIn(dto).subscribeOn(ioScheduler).doOnComplete {
            checkinStream.onNext(visitId)
        }.doOnError {
            // 412: the profile lacks data required for check-in
            if (it.isHttpError(HttpURLConnection.HTTP_PRECON_FAILED)) {
                analytics.log(CheckInInsufficientProfileData())
            } else {
                analytics.handledError(Analytics.Key.CHECK_IN_ERROR, it)
            }
        }
    }
}
