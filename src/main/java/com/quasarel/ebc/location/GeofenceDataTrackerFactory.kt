/*
 * Holds one shared GeofenceDataTracker, built when this object is first accessed.
 */
package com.quasarel.ebc.location

object GeofenceDataTrackerFactory {
    val geofenceDataTracker = GeofenceDataTracker()
}
