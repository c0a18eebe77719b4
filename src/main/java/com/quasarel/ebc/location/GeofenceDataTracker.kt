/*
 * Records the time of each geofence event in a BehaviorSubject, so each subscriber to
 * lastGeoFenceEventDate gets the latest time and every later one.
 */
package com.quasarel.ebc.location

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.util.Date

class GeofenceDataTracker {
    private val lastGeoFenceEventDateSubject: BehaviorSubject<Date> = BehaviorSubject.create()

    val lastGeoFenceEventDate: Observable<Date>
        get() = lastGeoFenceEventDateSubject

    fun logGeofenceEvent() {
        lastGeoFenceEventDateSubject.onNext(Date())
    }
}
