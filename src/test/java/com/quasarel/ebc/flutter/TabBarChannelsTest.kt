/*
 * Drives the tab bar's three Flutter channels (auth, methods, config) from the Dart side through
 * the test messenger, and checks what the Android side answers and what it changes. Each test
 * starts the tab bar activity, delivers method calls by name with argument maps, and compares the
 * Answer with an expected Success or Error. Some tests also check server state, the session
 * manager, analytics events, window attributes or the activities that were started. The session
 * test depends on its order: saveAuth comes before getAuth and refreshAuth, server.reset comes
 * before the failing refresh, and tokens are saved again before logoutUser.
 */
package com.quasarel.ebc.flutter

import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import com.google.firebase.analytics.FirebaseAnalytics
import com.quasarel.ebc.ANN
import com.quasarel.ebc.ANN_PIN
import com.quasarel.ebc.AUTH
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.CONFIG
import com.quasarel.ebc.METHODS
import com.quasarel.ebc.app
import com.quasarel.ebc.atclabs.exploretheatc.ExploreTheAtcActivity
import com.quasarel.ebc.data.CredentialsDto
import com.quasarel.ebc.deliver
import com.quasarel.ebc.messenger
import com.quasarel.ebc.eventdetails.EventAttachmentsActivity
import com.quasarel.ebc.eventdetails.WebPageActivity
import com.quasarel.ebc.internalresources.InternalResourcesActivity
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.services.LoginServiceFactory
import com.quasarel.ebc.startTabBar
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.BinaryMessenger.Answer
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class TabBarChannelsTest : AppTest() {

    /**
     * The expected answer to fetchVersionAndBuildNumbers, shared by two tests; both values are
     * strings, not numbers.
     */
    private val version = Answer.Success(mapOf("version" to "1.0", "buildNumber" to "1"))

    @Test
    fun `J5 Dart saves, reads and refreshes the session, and logs the user out`() {
        val tabBar = startTabBar()
        // Dart signs in on its own and hands the tokens over; its int userId arrives as an Int
        val dartLogin = LoginServiceFactory.loginService.pinLogin(CredentialsDto.byPin(ANN, ANN_PIN)).execute().body()!!
        // userId is put as an Int (101), the way a small Dart int arrives through the codec.
        val saved = hashMapOf("accessToken" to dartLogin.accessToken, "refreshToken" to dartLogin.refreshToken, "userId" to 101, "isInternal" to false)
        assertEquals(Answer.Success(true), deliver(AUTH, "saveAuth", saved))
        // getAuth returns the saved map with userId as a Long; adding the pair to the map
        // overwrites the Int entry with 101L.
        assertEquals(Answer.Success(saved + ("userId" to 101L)), deliver(AUTH, "getAuth"))

        // The main thread is not held while the refresh runs: the answer comes after it
        val refresh = messenger.deliver(AUTH, MethodCall("refreshAuth", null))
        // A null answer here shows the refresh did not answer before the call returned.
        assertNull(refresh.answer)
        // Settling runs the background refresh and the answer it posts back.
        settle()
        assertEquals(Answer.Success(true), refresh.answer)
        // single() also checks that the server holds exactly one session after the refresh.
        val refreshed = server.state.sessions.single()
        assertNotEquals(dartLogin.accessToken, refreshed.accessToken)
        assertEquals(refreshed.accessToken, SessionManagerContainer.sessionManager.session.accessToken)
        // A refresh token the server no longer knows: false, and the session is over
        server.reset()
        // The server's sessions are gone, so the refresh is refused and the answer is false rather
        // than an error.
        assertEquals(Answer.Success(false), deliver(AUTH, "refreshAuth"))
        assertFalse(SessionManagerContainer.sessionManager.hasValidSession())

        // The failed refresh ended the session, so the tokens are saved again to give logoutUser a
        // live session to end.
        assertEquals(Answer.Success(true), deliver(AUTH, "saveAuth", saved))
        assertEquals(Answer.Success(true), deliver(AUTH, "logoutUser"))
        assertFalse(SessionManagerContainer.sessionManager.hasValidSession())
        // The logout's analytics event is the last one recorded.
        assertEquals("user_logged_out", FirebaseAnalytics.getInstance(app).events.last().name)
        // The logged-out tab bar takes its engine with it
        tabBar.pause().stop().destroy()
        // The engine was cached under the key "tabBar"; destroying the activity leaves no entry
        // under it.
        assertNull(FlutterEngineCache.getInstance().get("tabBar"))
    }

    @Test
    fun `J6 Dart's taps open their screens`() {
        // get() returns the activity itself, so its shadow can report the activities it started.
        val tabBar = startTabBar().get()
        // nextStartedActivity consumes the intent it returns, so each call sees only the
        // activities started since the previous call, and null when there are none.
        fun started() = shadowOf(tabBar).nextStartedActivity

        assertEquals(Answer.Success(true), deliver(METHODS, "launchUrl", hashMapOf("url" to "https://www.company.example/news", "title" to "News")))
        started().let { assertEquals(WebPageActivity::class.java.name to "https://www.company.example/news", it.component!!.className to it.getStringExtra(WebPageActivity.URL_KEY)) }
        // Without a url the call answers false and starts nothing.
        assertEquals(Answer.Success(false), deliver(METHODS, "launchUrl", hashMapOf("title" to "News")))
        assertNull(started())

        assertEquals(Answer.Success(true), deliver(METHODS, "eventAttachmentsTapped", hashMapOf("eventId" to "event-1",
            "eventTitle" to "Acme Executive Briefing", "eventPrivacySettings" to "private", "disableExternalAttachmentUpload" to false)))
        started().let { assertEquals(EventAttachmentsActivity::class.java.name to "event-1", it.component!!.className to it.getStringExtra(EventAttachmentsActivity.EVENT_ID_KEY)) }

        // Besides starting the screen, this call records an analytics event whose parameter
        // carries the event title.
        assertEquals(Answer.Success(true), deliver(METHODS, "eventInternalResourcesTapped", hashMapOf("eventId" to "event-1", "eventTitle" to "Acme Executive Briefing")))
        started().let { assertEquals(InternalResourcesActivity::class.java.name to "event-1", it.component!!.className to it.getStringExtra(InternalResourcesActivity.EVENT_ID_KEY)) }
        FirebaseAnalytics.getInstance(app).events.last().let {
            assertEquals("view_internal_resources" to "Acme Executive Briefing", it.name to it.params!!.getString("internal_resources_tab_name"))
        }

        assertEquals(Answer.Success(true), deliver(METHODS, "exploreTheAtcTapped"))
        assertEquals(ExploreTheAtcActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun `J6 Dart's device calls get the device's answers`() {
        val tabBar = startTabBar().get()

        assertEquals(Answer.Success(true), deliver(METHODS, "turnBrightnessUp"))
        // 1f is full window brightness; -1f in WindowManager.LayoutParams means no override, so
        // the system setting applies again.
        assertEquals(1f, tabBar.window.attributes.screenBrightness)
        assertEquals(Answer.Success(true), deliver(METHODS, "returnBrightnessToDefault"))
        assertEquals(-1f, tabBar.window.attributes.screenBrightness)

        assertEquals(version, deliver(METHODS, "fetchVersionAndBuildNumbers"))

        val notifications = app.getSystemService(NotificationManager::class.java)!!
        // Granting notification policy access lets the test set the interruption filter:
        // FILTER_ALL reads as enabled, FILTER_PRIORITY as not.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
        assertEquals(Answer.Success(true), deliver(METHODS, "isNotificationEnabled"))
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY)
        assertEquals(Answer.Success(false), deliver(METHODS, "isNotificationEnabled"))

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        assertEquals(Answer.Success(true), deliver(METHODS, "isBluetoothEnabled"))

        // These two calls only report success, with a null result.
        assertEquals(Answer.Success(null), deliver(METHODS, "subscribeToNotifications"))
        assertEquals(Answer.Success(null), deliver(METHODS, "registerForRegionMonitoring"))

        // No Play services here, so Firebase gives no token: Dart gets the failure the task gave
        val token = deliver(METHODS, "fetchFirebaseMessagingToken")
        // The message holds the whole answer, so a failure shows what actually came back.
        assertTrue("$token", token is Answer.Error && token.code == "Token not fetched")
    }

    @Test
    fun `J6 a tab bar reopened on the running engine answers Dart's version call`() {
        // The user backs out of the tab bar and opens the app again: the engine lives on
        startTabBar().pause().stop().destroy()
        // The second start finds the cached engine; the answer shows that the reopened activity's
        // channels respond on it.
        startTabBar()
        assertEquals(version, deliver(METHODS, "fetchVersionAndBuildNumbers"))
    }

    @Test
    fun `J7 Dart gets the settings the app runs with`() {
        startTabBar()
        // server.url("") ends in a slash; removing it gives the bare root. The expected map shows
        // which settings keep the slash or add a path, and that hotelInfoUrl does not point at the
        // test server.
        val root = server.url("").removeSuffix("/")
        assertEquals(Answer.Success(mapOf(
            "flutterConfigName" to "prod",
            "servicesBaseUrl" to "$root/",
            "customerEngagementBaseUrl" to "$root/corporate-events/",
            "newsFeedBaseUrl" to root,
            "corpsiteBaseUrl" to root,
            "hotelInfoUrl" to "https://hotel-info.vendor.example/info"
        )), deliver(CONFIG, "getConfig"))
    }
}
