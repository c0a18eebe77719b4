package com.quasarel.ebc.notifications

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.login.LoginRepository
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.login.SplashActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Runs each test in a sandbox of its own, as a device starts a new process for the app: the app's
 * process-wide objects (the factories, Segment's client, the authorized HTTP client and the session
 * manager they hold) then come from the test's own app start, not from an earlier test's.
 */
class ProcessPerTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            // A class name of the test's own gives it a sandbox key, and so a class loader, of its own.
            .doNotAcquireClass("process." + method.declaringClass.name + "." + method.name)
            .build()
}

/** Settles until [done] holds, for work that crosses threads and the server; fails after 10 s. */
internal fun settleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        AppTest.settle(1)
    }
}

/** Stores a session as the magic link does: LoginRepository's pin login against the server stand-in. */
internal fun logInWithPin(userName: String, pin: String) {
    LoginRepository().pinLogin(userName, pin)
    settleUntil { SessionManagerContainer.sessionManager.hasValidSession() }
}

/** The notifications posted so far. */
internal fun postedNotifications(): List<Notification> =
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        .allNotifications

/**
 * Taps the notification as the user would: its intent starts the splash, which is run until it
 * opens the tab bar; returns the deep link the tab bar is given.
 */
internal fun tap(notification: Notification): String? {
    notification.contentIntent.send()
    val splashIntent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(SplashActivity::class.java.name, splashIntent.component!!.className)
    val splash = Robolectric.buildActivity(SplashActivity::class.java, splashIntent).setup().get()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    return shadowOf(splash).nextStartedActivity.getStringExtra("DEEPLINK_URL_KEY")
}

@RunWith(ProcessPerTestRunner::class)
class NotificationsServiceTest : AppTest() {

    /** A message as FCM hands it over: the notification block under gcm.n.*, the data beside it. */
    private fun message(vararg data: Pair<String, String>, withNotification: Boolean = true) = RemoteMessage(Bundle().apply {
        if (withNotification) {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Title")
            putString("gcm.n.body", "Body")
        }
        data.forEach { (key, value) -> putString(key, value) }
    })

    @Test
    fun `J19 each kind of push message shows a notification whose tap opens its page`() {
        val service = Robolectric.buildService(NotificationsService::class.java).create().get()
        val shown = mutableListOf<Notification>()
        fun received(remoteMessage: RemoteMessage): List<Notification> {
            service.onMessageReceived(remoteMessage)
            return postedNotifications().filter { it !in shown }.also { shown += it }
        }

        val pages = listOf(
            message("url" to "https://www.company.example/news/1", "eventId" to "event-1"),
            message("eventId" to "event-1", "subtitle" to "Today"),
            message("connectionId" to "102"),
            message("identifier" to "Geofence")
        ).map { tap(received(it).single()) }
        assertEquals(listOf(
            "https://www.company.example/news/1",
            "https://www.company.example/events/event-1",
            "https://www.company.example/profile/102",
            "https://www.company.example/my/badge"
        ), pages)
        assertEquals("Today", shown[1].extras.getString(Notification.EXTRA_SUB_TEXT))
        assertEquals(NotificationChannels.Channels.CHECK_IN.id, shown[3].channelId)

        // A plain message only shows; a data-only message shows nothing.
        val plain = received(message()).single()
        assertEquals("Title", plain.extras.getString(Notification.EXTRA_TITLE))
        assertNull(plain.contentIntent)
        assertEquals(listOf<Notification>(), received(message("eventId" to "event-1", withNotification = false)))
    }

    @Test
    fun `J19 the user's topic follows the session`() {
        val store = RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0)
        val topicOperations = { store.getString("topic_operation_queue", "")!!.split(",").filter { it.isNotEmpty() } }
        logInWithPin("ann.lee@acme.example", "A1B2C3")
        settleUntil { topicOperations().isNotEmpty() }
        assertEquals(listOf("S!101"), topicOperations())

        SessionManagerContainer.sessionManager.invalidateSession()
        settleUntil { topicOperations().size > 1 }
        assertEquals(listOf("S!101", "U!101"), topicOperations())
    }
}
