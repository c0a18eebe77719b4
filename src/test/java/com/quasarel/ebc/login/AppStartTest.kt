/*
 * Checks what application start leaves in place and how the splash screen hands off to the Flutter
 * tab bar. The first test asserts the singletons, receivers, notification channels, beacon region
 * and session listener set up before any activity runs. It then starts the tab bar and expects the
 * cached engine to answer one call on each of the three channels. The second test opens the splash
 * screen with each kind of route extra, advances the main looper's clock two seconds, and expects
 * a tab bar intent carrying the matching deep link. Opening the last of these intents should then
 * pass its link to Dart.
 */
package com.quasarel.ebc.login

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Intent
import com.google.firebase.FirebaseApp
import com.quasarel.ebc.AUTH
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.CONFIG
import com.quasarel.ebc.METHODS
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.analytics.AndroidAnalytics
import com.quasarel.ebc.app
import com.quasarel.ebc.attachments.AttachmentsDatabaseFactory
import com.quasarel.ebc.attachments.DownloadServiceFactory
import com.quasarel.ebc.data.EventsDatabaseFactory
import com.quasarel.ebc.deliver
import com.quasarel.ebc.flutter.FlutterTabBarActivity
import com.quasarel.ebc.location.GeofenceInitializerFactory
import com.quasarel.ebc.messenger
import com.quasarel.ebc.startTabBar
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.BinaryMessenger.Answer
import io.flutter.plugin.common.BinaryMessenger.Invocation
import java.util.concurrent.TimeUnit
import org.altbeacon.beacon.BeaconManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class AppStartTest : AppTest() {

    @Test
    fun `J1 app start brings the tab bar up on the cached engine with its three channels`() {
        // What EbcApplication.onCreate set up
        assertEquals("ebc-local", FirebaseApp.getInstance().options.projectId)
        assertTrue(AnalyticsFactory.analytics is AndroidAnalytics)
        assertEquals("events-database", EventsDatabaseFactory.eventsDatabase.openHelper.databaseName)
        assertEquals("attachments-database", AttachmentsDatabaseFactory.attachmentsDatabase.openHelper.databaseName)
        // The download service is registered as a broadcast receiver with the application.
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver === DownloadServiceFactory.downloadService as BroadcastReceiver })
        // Sorting makes the comparison independent of the order the channels were created in.
        assertEquals(listOf("ATC_CONNECT_CHECK_IN_CHANNEL", "ATC_CONNECT_DEFAULT_CHANNEL"),
            app.getSystemService(NotificationManager::class.java)!!.notificationChannels.map { it.id }.sorted())
        assertEquals(listOf("atcConnect"), BeaconManager.getInstanceForApplication(app).monitoredRegions.map { it.uniqueId })
        // The geofence initializer is among the listeners told when the session is invalidated.
        assertTrue(GeofenceInitializerFactory.geofenceInitializer in SessionManagerContainer.sessionManager.invalidationListeners)

        startTabBar()

        // The cached "tabBar" engine runs the Dart entry point named "embedded".
        assertEquals("embedded", FlutterEngineCache.getInstance().get("tabBar")!!.dartExecutor.entrypoint!!.dartEntrypointFunctionName)
        // The message names the channel, the method and the answer, so a failure shows which call
        // failed and why.
        listOf(CONFIG to "getConfig", AUTH to "getAuth", METHODS to "fetchVersionAndBuildNumbers").forEach { (channel, method) ->
            val answer = deliver(channel, method)
            assertTrue("$channel $method: $answer", answer is Answer.Success)
        }
    }

    @Test
    fun `J2 each splash route opens the tab bar with its link two seconds later, and the link goes on to Dart`() {
        // Signed out: a notification can be tapped after a logout
        val routes = listOf(
            Intent().putExtra(SplashActivity.ROUTE_TYPE_KEY, EventsRoute()) to "https://www.company.example/events",
            Intent().putExtra("eventId", "event-2") to "https://www.company.example/events/event-2",
            Intent().putExtra("connectionId", "102") to "https://www.company.example/profile/102",
            Intent().putExtra("url", "https://www.company.example/my/visits") to "https://www.company.example/my/visits",
            Intent().putExtra("identifier", "Geofence") to "https://www.company.example/my/badge"
        )
        // Each route gets its own splash activity, which is set up and then given the two seconds
        // before its next activity is read.
        val opened = routes.map { (extras, _) ->
            val splash = Robolectric.buildActivity(SplashActivity::class.java,
                Intent(app, SplashActivity::class.java).putExtras(extras)).setup().get()
            // Nothing starts right away; the tab bar comes only once the clock passes two seconds.
            assertNull(shadowOf(splash).peekNextStartedActivity())
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
            shadowOf(splash).nextStartedActivity
        }
        // Every route opens the tab bar, each with its own deep link under DEEPLINK_URL_KEY.
        assertEquals(routes.map { FlutterTabBarActivity::class.java.name to it.second },
            opened.map { it.component!!.className to it.getStringExtra(FlutterTabBarActivity.DEEPLINK_URL_KEY) })

        // Opening the tab bar with the last intent (the geofence route) starts the hand-off of its
        // link.
        Robolectric.buildActivity(FlutterTabBarActivity::class.java, opened.last()).setup()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // After a second, the last call sent to Dart is viewDeepLink on the methods channel with
        // the badge link.
        assertEquals(Invocation(METHODS, "viewDeepLink", mapOf("url" to "https://www.company.example/my/badge"), null),
            messenger.invoked.last())
    }
}
