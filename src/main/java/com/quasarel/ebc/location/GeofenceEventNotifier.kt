/*
 * Handles a geofence entry only when sameDayProtector reports it has not triggered today. It logs
 * an analytics event and subscribes to the visits. When the first visit has a barcode and no visit
 * has a check-in, it logs a welcome event and has the initializer send the geofence notification.
 */
package com.quasarel.ebc.location

import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.analytics.GeofenceEntered
import com.quasarel.ebc.analytics.WelcomeToWWT
import com.quasarel.ebc.data.CheckInDto
import com.quasarel.ebc.data.VisitDto
import com.quasarel.ebc.profile.VisitRepository
import com.quasarel.ebc.profile.VisitRepositoryFactory

class GeofenceEventNotifier(private val geofenceInitializer: GeofenceInitializer = GeofenceInitializerFactory.geofenceInitializer,
                            private val visitRepository: VisitRepository = VisitRepositoryFactory.visitRepository,
                            private val sameDayProtector: SameDayProtector = SameDayProtectorFactory.geofenceEntryProtector,
                            private val analytics: Analytics = AnalyticsFactory.analytics) {

    fun doNotification() {
        if (!sameDayProtector.hasTriggeredToday()) {
            analytics.log(GeofenceEntered())
            visitRepository.getVisitObservable().subscribe({ visits: List<VisitDto> ->
                val hasBarcode = visits.firstOrNull()?.barcode?.isNotBlank() ?: false
                if (hasBarcode && findFirstCheckin(visits) == null) {
                    analytics.log(WelcomeToWWT())
                    geofenceInitializer.geofenceEntered()
                }
                // This runs for every emitted list, whether or not the welcome branch ran.
                analytics.setUserBarcode(hasBarcode)

            }, {
                // On a visit loading error only the protector is invalidated; no analytics are
                // logged and the barcode flag is not set.
                sameDayProtector.invalidate()
            })
        }

    }

    private fun findFirstCheckin(visits: List<VisitDto>): CheckInDto? {
        // Takes the first check-in of the first visit whose check-ins are non-empty. For example,
        // visits with checkIns null, [] and [c] give c, and all empty gives null.
        return visits.mapNotNull { it.checkIns?.firstOrNull() }.firstOrNull()
    }

}
