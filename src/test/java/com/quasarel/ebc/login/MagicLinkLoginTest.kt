/*
 * Drives the magic-link login screen with Robolectric, starting it either from a browsable VIEW
 * link built by magicLink or from "user" and "token" extras, and checks what each outcome leaves
 * behind. A successful sign-in is checked in the shared session manager, the stored access token,
 * the topic operations, the analytics user id and the start of the tab bar. A refused or failed
 * sign-in must show the AUTH_FAILED_DIALOG fragment, whose positive button then leads on. A
 * refusal that arrives before onResume must wait until the screen is resumed.
 */
package com.quasarel.ebc.login

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.quasarel.ebc.ANN
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.METHODS
import com.quasarel.ebc.R
import com.quasarel.ebc.app
import com.quasarel.ebc.flutter.FlutterTabBarActivity
import com.quasarel.ebc.messenger
import com.quasarel.ebc.topicOperations
import io.flutter.plugin.common.BinaryMessenger.Invocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MagicLinkLoginTest : AppTest() {

    /** The link the magic-link mail holds. */
    private fun magicLink(token: String) = Intent(Intent.ACTION_VIEW,
        Uri.parse("https://login.company.example/magic-link?user=$ANN&token=$token")).addCategory(Intent.CATEGORY_BROWSABLE)

    /**
     * nextStartedActivity takes the intent off the shadow's queue, so a second read for the same
     * start finds null; component!! fails if the started intent names no class.
     */
    private fun assertMovesOnToTheTabBar(screen: MagicLinkLaunchActivity) {
        assertEquals(FlutterTabBarActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun `J3 the magic link signs Ann in and moves on to the app`() {
        val link = magicLink("a1b2c3")
        // Only MagicLinkLaunchActivity may resolve the link: a second matching activity in the
        // manifest would lengthen this list and fail the test before the screen is built.
        assertEquals(listOf(MagicLinkLaunchActivity::class.java.name), app.packageManager.queryIntentActivities(link, 0).map { it.activityInfo.name })

        // setup() takes the screen through create, start, postCreate and resume, so it is resumed
        // before the sign-in answer arrives.
        val screen = Robolectric.buildActivity(MagicLinkLaunchActivity::class.java, link).setup().get()
        settle()

        val session = SessionManagerContainer.sessionManager.session
        // single() fails unless the fake server issued exactly one session, so the screen must
        // sign in once only.
        val issued = server.state.sessions.single()
        // Comparing whole Session values checks both issued tokens plus 101 and false in one step.
        assertEquals(Session(issued.accessToken, issued.refreshToken, 101L, false), session)
        // The token must also be written under SessionManager.ACCESS_TOKEN in the "Security"
        // preferences, not only held in memory.
        assertEquals(issued.accessToken, app.getSharedPreferences("Security", 0).getString(SessionManager.ACCESS_TOKEN, null))
        assertEquals(listOf("S!101"), topicOperations())
        assertEquals("101", FirebaseAnalytics.getInstance(app).userIds.last())
        assertMovesOnToTheTabBar(screen)
    }

    @Test
    fun `J3 a refused token, a server error and no network each show their message, and dismissing moves on`() {
        // The first comes as the screen's extras instead of a link
        val byExtras = Intent(app, MagicLinkLaunchActivity::class.java).putExtra("user", ANN).putExtra("token", "ZZZZZZ")
        // Each case pairs a change to the fake server with the string resource expected. The first
        // changes nothing, so the token ZZZZZZ itself is refused. The second answers 500 and the
        // third drops connections.
        listOf<Pair<() -> Unit, Int>>(
            {} to R.string.invalid_credentials,
            { server.failRequests(500) } to R.string.unknown_error,
            { server.dropConnections() } to R.string.login_failure_network_unavailable
        ).forEachIndexed { i, (outage, message) ->
            outage()
            // Case 0 uses the explicit intent with extras and the others use the link, so both
            // ways in are covered.
            val screen = Robolectric.buildActivity(MagicLinkLaunchActivity::class.java, if (i == 0) byExtras else magicLink("ZZZZZZ")).setup().get()
            settle()

            // If no fragment has this tag, the cast of null fails, so this line also asserts that
            // the dialog was added.
            val dialog = (screen.supportFragmentManager.findFragmentByTag("AUTH_FAILED_DIALOG") as AuthenticationFailureDialog).dialog as AlertDialog
            assertEquals(app.getString(message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            // A failure of any kind must leave no valid session.
            assertFalse(SessionManagerContainer.sessionManager.hasValidSession())
            // Dismissing leaves as a login does: to the tab bar, then (its engine running) asking Dart to look again
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            settle()
            // From the second case on, the test expects no activity start, the screen finishing,
            // and the messenger's last invocation to be reevaluateLoginStatus with null arguments;
            // only the first case expects the tab bar to be started.
            if (i > 0) {
                assertEquals(Invocation(METHODS, "reevaluateLoginStatus", null, null), messenger.invoked.last())
                assertNull(shadowOf(screen).nextStartedActivity)
                assertTrue(screen.isFinishing)
            } else {
                assertMovesOnToTheTabBar(screen)
            }
        }
    }

    @Test
    fun `J3 a refusal that comes while the screen is not resumed shows once it resumes`() {
        // The screen is built only up to postCreate, without resume, so the refusal arrives while
        // the screen is started but not resumed.
        val screen = Robolectric.buildActivity(MagicLinkLaunchActivity::class.java, magicLink("ZZZZZZ")).create().start().postCreate(null)
        settle()
        // No dialog may be added while the screen is not resumed.
        assertNull(screen.get().supportFragmentManager.findFragmentByTag("AUTH_FAILED_DIALOG"))
        // No settle() follows resume(), so the dialog must be added during the resume itself for
        // the lookup below to find it.
        screen.resume()
        val dialog = (screen.get().supportFragmentManager.findFragmentByTag("AUTH_FAILED_DIALOG") as AuthenticationFailureDialog).dialog as AlertDialog
        assertEquals(app.getString(R.string.invalid_credentials), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
