/*
 * Feeds RemoteMessage bundles straight to NotificationsService.onMessageReceived and reads the
 * posted notifications from Robolectric's NotificationManager shadow. tap sends a notification's
 * content intent, expects the splash to start, runs it, and returns the DEEPLINK_URL_KEY extra of
 * the activity it starts. This ties each shape of message data to the page it opens. The second
 * test follows the topic operations as the session starts and is invalidated.
 */
package com.quasarel.ebc.notifications

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.quasarel.ebc.ANN
import com.quasarel.ebc.ANN_PIN
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.app
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.login.SplashActivity
import com.quasarel.ebc.settleUntil
import com.quasarel.ebc.signIn
import com.quasarel.ebc.topicOperations
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The notifications posted so far. */
internal fun postedNotifications(): List<Notification> =
    shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

/**
 * Taps the notification as the user would: its intent starts the splash, which is run until it
 * opens the tab bar; returns the deep link the tab bar is given.
 */
internal fun tap(notification: Notification): String? {
    // This needs a content intent: contentIntent is null for a message that only shows, and send()
    // would then throw.
    notification.contentIntent.send()
    val splashIntent = shadowOf(app).nextStartedActivity
    assertEquals(SplashActivity::class.java.name, splashIntent.component!!.className)
    val splash = Robolectric.buildActivity(SplashActivity::class.java, splashIntent).setup().get()
    // Advancing the main looper's clock by two seconds runs delayed work posted by the splash
    // before its started activity is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    return shadowOf(splash).nextStartedActivity.getStringExtra("DEEPLINK_URL_KEY")
}

class NotificationsServiceTest : AppTest() {

    /** A message as FCM hands it over: the notification block under gcm.n.*, the data beside it. */
    private fun message(vararg data: Pair<String, String>, withNotification: Boolean = true) = RemoteMessage(Bundle().apply {
        if (withNotification) {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Title")
            putString("gcm.n.body", "Body")
        }
        // Data pairs go into the same bundle as the gcm.n.* keys, as plain keys.
        data.forEach { (key, value) -> putString(key, value) }
    })

    @Test
    fun `J19 each kind of push message shows a notification whose tap opens its page`() {
        // The service is created only so that onMessageReceived can be called on it directly.
        val service = Robolectric.buildService(NotificationsService::class.java).create().get()
        val shown = mutableListOf<Notification>()
        // Each call returns only the notifications that are new since the last call and appends
        // them to shown, so shown[i] is the notification of the i-th message.
        fun received(remoteMessage: RemoteMessage): List<Notification> {
            service.onMessageReceived(remoteMessage)
            return postedNotifications().filter { it !in shown }.also { shown += it }
        }

        // Each message must post exactly one notification. The first message carries both url and
        // eventId and must open the url, so url wins over eventId.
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
        // The second message's subtitle must land in EXTRA_SUB_TEXT.
        assertEquals("Today", shown[1].extras.getString(Notification.EXTRA_SUB_TEXT))
        // The Geofence message must be posted on the CHECK_IN channel.
        assertEquals(NotificationChannels.Channels.CHECK_IN.id, shown[3].channelId)

        // A plain message only shows; a data-only message shows nothing.
        val plain = received(message()).single()
        assertEquals("Title", plain.extras.getString(Notification.EXTRA_TITLE))
        assertNull(plain.contentIntent)
        // Without the gcm.n.* keys nothing is posted, even though an eventId is present.
        assertEquals(listOf<Notification>(), received(message("eventId" to "event-1", withNotification = false)))
    }

    @Test
    fun `J19 the user's topic follows the session`() {
        signIn(ANN, ANN_PIN)
        settleUntil { topicOperations().isNotEmpty() }
        assertEquals(listOf("S!101"), topicOperations())

        // The session is invalidated directly, without going through any logout screen.
        SessionManagerContainer.sessionManager.invalidateSession()
        settleUntil { topicOperations().size > 1 }
        assertEquals(listOf("S!101", "U!101"), topicOperations())
    }
}
