/*
 * Tests what happens when a geofence transition arrives, and the registration of geofences after
 * boot. Transitions are built as Play services broadcasts them and sent to the receiver. The
 * deliver helper then plays the job scheduler itself: it finds the job the receiver enqueued,
 * binds the service and starts the job through a callback proxy that hands over one work item. The
 * first test then checks logs, server requests, the notification, analytics and its deep link, and
 * that a second transition on the same day does nothing. The second test broadcasts boot three
 * times with growing location permissions and expects a registration attempt, and its reported
 * failure, only once background location is granted.
 */
package com.quasarel.ebc.location

import android.Manifest
import android.app.job.IJobCallback
import android.app.job.IJobService
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobWorkItem
import android.content.Intent
import android.location.Location
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.os.PersistableBundle
import com.google.android.gms.location.Geofence
import com.google.firebase.analytics.FirebaseAnalytics
import com.quasarel.ebc.ANN
import com.quasarel.ebc.ANN_PIN
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.app
import com.quasarel.ebc.notifications.NotificationChannels
import com.quasarel.ebc.notifications.postedNotifications
import com.quasarel.ebc.notifications.tap
import com.quasarel.ebc.settleUntil
import com.quasarel.ebc.signIn
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class GeofenceTest : AppTest() {

    /** A transition as Play services broadcasts it: the extras GeofencingEvent.fromIntent reads. */
    private fun transition(requestId: String) = Intent(app, StartJobIntentServiceReceiver::class.java).apply {
        // The geofence is built with the given request id, a circular region, no expiry and the
        // enter transition only.
        val geofence = Geofence.Builder().setRequestId(requestId)
            .setCircularRegion(40.758, -73.9855, 300f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
            .build()
        // The geofence is written to a parcel, and its marshalled bytes become the single entry of
        // the geofence list extra.
        val parcel = Parcel.obtain()
        (geofence as Parcelable).writeToParcel(parcel, 0)
        putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
        putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(parcel.marshall()))
        // The triggering location has a provider name but no coordinates.
        putExtra("com.google.android.location.intent.extra.triggering_location", Location("fused"))
        // marshall() has already copied the bytes out, so the parcel can be recycled.
        parcel.recycle()
    }

    /**
     * Broadcasts the transition, then runs the job the receiver enqueued as the job scheduler
     * would (Robolectric's JobScheduler keeps a job but never starts it): the service is bound and
     * given the job, whose one work item is the broadcast intent.
     */
    private fun deliver(transition: Intent) {
        app.sendBroadcast(transition)
        settle()
        // The receiver enqueued its work under job id 1238; the job must exist, and must name the
        // transitions service.
        val job = app.getSystemService(JobScheduler::class.java)!!.getPendingJob(1238)!!
        assertEquals(GeofenceTransitionsIntentService::class.java.name, job.service.className)
        // Holds the broadcast intent until the service dequeues it once.
        var work: JobWorkItem? = JobWorkItem(transition)
        var finished = false
        // The proxy stands in for the scheduler's callback. The first dequeueWork returns the item
        // and clears it; the second returns null and sets finished. hashCode, equals and toString
        // get fixed answers, and every other call returns null.
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IJobCallback::class.java)) { _, method, _ ->
            when (method.name) {
                "dequeueWork" -> work.also { finished = work == null; work = null }
                "completeWork" -> true
                "hashCode" -> 0
                "equals" -> false
                "toString" -> "scheduler"
                else -> null
            }
        } as IJobCallback
        // A same-process Binder whose queryLocalInterface returns the proxy, so asInterface on it
        // yields the proxy itself instead of a remote stub.
        val scheduler = object : Binder() {
            override fun queryLocalInterface(descriptor: String) = callback
        }
        val service = Robolectric.buildService(GeofenceTransitionsIntentService::class.java).create().get()
        // onBind returns the job service's binder, and startJob hands it parameters carrying the
        // fake scheduler and the same job id.
        IJobService.Stub.asInterface(service.onBind(Intent())).startJob(JobParameters(scheduler, null, 1238,
            PersistableBundle(), Bundle(), null, 0, false, false, false, null, null, null))
        // Waits until the service has asked for work a second time and got null, then settles
        // whatever that posted.
        settleUntil { finished }
        settle()
    }

    private fun firebaseEvents() = FirebaseAnalytics.getInstance(app).events

    @Test
    fun `J17 a geofence transition shows the welcome notification once a day, opening the badge page`() {
        signIn(ANN, ANN_PIN)
        deliver(transition("ATC Main Campus"))
        // The notification is posted after the visits request returns, so the test waits for it.
        settleUntil { postedNotifications().isNotEmpty() }

        assertEquals(listOf("Geofence event received ATC Main Campus 1"),
            ShadowLog.getLogsForTag("GeofenceTransitionsIntentService").map { it.msg })
        // Exactly one request for today's visits of user 101 succeeded.
        assertEquals(1, server.state.log.count { it.startsWith("GET /guest-registration-api/visits?today=true&wwtUserId=101 -> 200") })
        val welcome = postedNotifications().single()
        assertEquals("Welcome to the ATC", welcome.extras.getString("android.title"))
        assertEquals(NotificationChannels.Channels.CHECK_IN.id, welcome.channelId)
        assertTrue(firebaseEvents().map { it.name }.containsAll(listOf("geofence_entered", "welcome_to_wwt_notification")))
        // The user property's latest value is what counts, hence the last matching entry.
        assertEquals("true", FirebaseAnalytics.getInstance(app).userProperties.last { it.first == "visitor_has_barcode" }.second)
        // tap returns the deep link that the notification opens.
        assertEquals("https://www.company.example/my/badge", tap(welcome))

        // Later the same day another transition neither asks for the visits nor notifies again.
        deliver(transition("ATC Annex"))
        // The count now covers every visits request, whatever its query or status.
        assertEquals(1, server.state.log.count { it.startsWith("GET /guest-registration-api/visits") })
        assertEquals(1, postedNotifications().size)
    }

    @Test
    fun `J17 after boot the geofences from assets are registered only with background location`() {
        // Local function, so each call reads the analytics events recorded so far.
        fun registrationFailures() = firebaseEvents().filter { it.name == "GOOGLE_SERVICES_ERROR" }
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)

        // Without any location permission, boot registers nothing and reports no failure.
        app.sendBroadcast(boot)
        settle()
        // Fine and coarse location are still not enough: there is still no failure event.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        app.sendBroadcast(boot)
        settle()
        assertEquals(listOf<Any>(), registrationFailures())

        // Play services can't be reached here: the request fails, and its failure listener reports it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        app.sendBroadcast(boot)
        // The failure is reported asynchronously, so the test waits for it.
        settleUntil { registrationFailures().isNotEmpty() }
        val failure = registrationFailures().single().params!!.getString("error_message")!!
        assertTrue(failure, failure.startsWith("Adding geofence failure"))
        // Two geofences, read from assets, in file order.
        assertEquals(listOf("ATC Main Campus", "ATC Annex"), GeofenceProvider(app).getGeofences().map { it.name })
    }
}
