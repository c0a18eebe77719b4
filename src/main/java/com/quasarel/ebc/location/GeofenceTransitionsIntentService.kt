/*
 * Handles work for a geofence transition. It logs the transition type and the request ID of the
 * first triggering geofence. It then runs the notifier and records the event time in the shared
 * tracker.
 */
package com.quasarel.ebc.location

import android.content.Intent
import android.util.Log

import androidx.core.app.JobIntentService

import com.google.android.gms.location.GeofencingEvent

/**
 * Receives and processes geofence events.
 */
class GeofenceTransitionsIntentService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        // fromIntent may return null, so both logged values can be null; the notifier and tracker
        // still run for any intent.
        val geofenceTransition = geofencingEvent?.geofenceTransition
        val geofenceRequestId = geofencingEvent?.triggeringGeofences?.firstOrNull()?.requestId
        Log.d(TAG, "Geofence event received $geofenceRequestId $geofenceTransition")
        geofenceEventNotifier.doNotification()
        GeofenceDataTrackerFactory.geofenceDataTracker.logGeofenceEvent()
    }

    companion object {
        private val TAG = GeofenceTransitionsIntentService::class.java.simpleName
    }

    /**
     * Created on the first onHandleWork call and reused for later work on this service instance.
     */
    private val geofenceEventNotifier: GeofenceEventNotifier by lazy { GeofenceEventNotifier() }

}
