/*
 * Registers enter-only geofences with Google Play location services and removes them again.
 * createGeofence reads the locations from GeofenceProvider on a computation worker. It builds one
 * circular geofence per location and adds them all in a single request. Success is logged, and
 * failure is logged and also reported to analytics. Adding and removing both use the same
 * broadcast PendingIntent, so removal targets the geofences that were added through it.
 */
package com.quasarel.ebc.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsFactory

import io.reactivex.schedulers.Schedulers

import org.joda.time.Duration

class GeofenceHelper(private val context: Context,
                     private val analytics: Analytics = AnalyticsFactory.analytics,
                     private val geofenceProvider: GeofenceProvider = GeofenceProvider(context)) {

    private val geofencingClient = GeofencingClient(context)

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT gives every instance an equal PendingIntent. This
     * lets removeGeofence remove what createGeofence added. It is mutable, as location services
     * add the transition's extras to it.
     */
    private val pendingIntent: PendingIntent

    companion object {
        val TAG = GeofenceHelper::class.java.simpleName
    }

    init {
        // An explicit intent, so transition broadcasts go to StartJobIntentServiceReceiver.
        val intent = Intent(context, StartJobIntentServiceReceiver::class.java)
        pendingIntent = PendingIntent.getBroadcast(context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
    }

    fun createGeofence() {
        // Runs off the calling thread, since getGeofences opens and parses asset files.
        Schedulers.computation().createWorker().schedule {
            Log.d(TAG, "Initializing Geofences")
            val geofenceList = geofenceProvider.getGeofences().map {
                Geofence.Builder()
                        // Set the request ID of the geofence. This is a string to identify this
                        // geofence.
                        .setRequestId(it.name)
                        .setCircularRegion(
                                it.lat,
                                it.lng,
                                it.radius
                        )
                        .setExpirationDuration(Duration.standardDays(7300).millis)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                        .build()
            }
            val request = GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                    .addGeofences(geofenceList).build()
            // The listeners attach to this task and run when the add request completes, not inside
            // this worker block.
            val task = geofencingClient.addGeofences(request, pendingIntent)
            task.addOnFailureListener { e ->
                analytics.handledError(Analytics.Key.GOOGLE_SERVICES_ERROR, "Adding geofence failure $e")
                Log.e(TAG, "Added geofences failure: $e")
            }
            task.addOnSuccessListener { Log.i(TAG, "Added geofences successfully") }
        }
    }

    fun removeGeofence() {
        // Removes the geofences registered with this PendingIntent. The returned task is not
        // observed, so a failed removal is neither logged nor reported.
        geofencingClient.removeGeofences(pendingIntent)
    }
}
