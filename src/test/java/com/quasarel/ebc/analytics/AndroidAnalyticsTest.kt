/*
 * Drives AnalyticsFactory.analytics through setting a user, logging an event, changing screen,
 * reporting a handled error and clearing the user. After each step it checks what Firebase
 * Analytics, Crashlytics and Segment recorded. Firebase's calls are read back through lists on the
 * firebase and crashlytics objects, whose last entry is the one the step produced. Segment's
 * traits are read anew at each check.
 */
package com.quasarel.ebc.analytics

import android.app.Activity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.app
import com.quasarel.ebc.data.UserDto
import com.segment.analytics.Analytics as Segment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class AndroidAnalyticsTest : AppTest() {

    @Test
    fun `J20 events, screens, errors and the user reach Firebase, Crashlytics and Segment`() {
        val firebase = FirebaseAnalytics.getInstance(app)
        val crashlytics = FirebaseCrashlytics.getInstance()
        // A lambda, so each call reads Segment's traits as they are at that moment rather than as
        // they were when the test began.
        val segmentTraits = { Segment.with(app).analyticsContext.traits() }
        val analytics = AnalyticsFactory.analytics

        analytics.setUser(UserDto(id = 201, firstName = "Carla", internal = true))
        assertEquals("201", firebase.userIds.last())
        assertEquals("is_internal_user" to "true", firebase.userProperties.last())

        analytics.log(InviteUserToInstall(102, "event-1", "Acme Executive Briefing"))
        val event = firebase.events.last()
        assertEquals("invite_user_to_install_app", event.name)
        assertEquals(102L, event.params!!.getLong("userId"))
        assertEquals("AnalyticsEvent invite_user_to_install_app: ${InviteUserToInstall(102, "event-1", "Acme Executive Briefing").parameters}", crashlytics.logs.last())
        // Logging an event also leaves the device-state user properties for Bluetooth, network
        // connection and IP among those Firebase received.
        assertTrue(firebase.userProperties.map { it.first }.containsAll(listOf("is_bluetooth_enabled", "has_network_connection", "network_ip")))

        // A screen sends the traits gathered so far to Segment with identify, as they are missing there.
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        analytics.screenChanged(Analytics.ScreenEvent(AnalyticsScreen.WEB_PAGE), activity)
        // The screen change reaches Segment through work that settle lets finish, so the traits
        // are read only after it.
        settle()
        assertEquals("web_page", firebase.screens.last().screenName)
        assertEquals("screenView", firebase.events.last().name)
        assertEquals(true, segmentTraits()["is_internal_user"])
        assertEquals("1", segmentTraits()["analytics_version"])

        // A handled error becomes both a Crashlytics exception carrying the message and a Firebase
        // event named after the key, with the message as error_message.
        analytics.handledError(Analytics.Key.CHECK_IN_ERROR, "Check-in failed")
        assertEquals("Check-in failed", crashlytics.exceptions.last().message)
        assertEquals("Check-in failed", firebase.events.last().params!!.getString("error_message"))
        assertEquals("CHECK_IN_ERROR", firebase.events.last().name)

        analytics.clearUser()
        // Clearing the user ends with a null user id at Firebase and removes the internal-user
        // trait from Segment, once settle has run that work.
        settle()
        assertEquals(null, firebase.userIds.last())
        assertFalse(segmentTraits().containsKey("is_internal_user"))
    }
}
