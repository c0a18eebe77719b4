/*
 * Exercises the internal resources screen of an event as a signed-in internal user, opened with
 * the intent produced by the tab bar's eventInternalResourcesTapped call. Tests first change
 * server.state (organizations, avatars, participants), then open the screen, which settles so its
 * loads finish. They then read the rows laid out in its RecyclerViews through the private view
 * helpers and check the requests and records on the server after clicks. The Data page loads when
 * the screen opens and again when its tab is reselected; the Goals page fetches the event only
 * once its tab is selected. The last test checks that of two image requests made for one
 * ImageView, the later one decides what is shown.
 */
package com.quasarel.ebc.internalresources

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.quasarel.ebc.AppConfig
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.R
import com.quasarel.ebc.internalresources.goals.InternalNotesAdapter
import com.quasarel.ebc.internalresources.goals.InternalNotesListItem
import com.quasarel.ebc.server.Upload
import com.quasarel.ebc.signIn
import com.quasarel.ebc.tapInTabBar
import com.quasarel.ebc.text
import com.quasarel.ebc.ui.ImageHelperProvider
import com.quasarel.ebc.ui.view.initialsview.TextDrawable
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** J14: the internal resources of an event, seen by Carla (201), an internal user. */
class InternalResourcesTest : AppTest() {

    @Before
    fun signInAsCarla() = signIn("carla.diaz@vendor.example", "C4R1A9")

    /** A tall screen, so the whole list is laid out. */
    @Config(qualifiers = "h1000dp")
    @Test
    fun `J14 Data tab lists the attendees by company with install stats, and Invite reaches the server`() {
        // Bob moves to Acme: within a company, those who have not installed come first.
        server.state.users.first { it.id == 102L }.organization = "Acme Corp"
        // A PNG avatar makes user 101's row show a picture rather than initials.
        server.state.users.first { it.id == 101L }.avatar = Upload("image/png", bytes = png())
        val activity = openFromTabBar("event-1", "Acme Executive Briefing")
        val page = activity.findViewById<View>(R.id.customerDataCoordinator)!!

        // Each row is read by its header text or, failing that, by its name. Headers group
        // attendees by organization. User 102 has not installed the app, so that user comes before
        // 101 within the first group, and user 201 is under the second header.
        assertEquals(listOf("Acme Corp", "Bob Kim", "Ann Lee", "Vendor", "Carla Diaz"), page.rows().map { it.text(R.id.headerText) ?: it.text(R.id.name) })
        assertEquals("3", page.text(R.id.attendeeCount))
        // Two of the three attendees have installed the app: 2/3 is 66.67 percent, shown as 66%,
        // so the value is not rounded up.
        assertEquals("66%", page.text(R.id.percentInstalled))
        // The destructuring takes the first two rows that have a name view, which are the first
        // group's attendees in display order.
        val (bob, ann) = page.rows().filter { it.findViewById<View>(R.id.name) != null }
        assertTrue(bob.findViewById<View>(R.id.notInstalled)!!.isShown)
        assertTrue(bob.findViewById<View>(R.id.virtualIcon)!!.isShown)
        assertTrue(ann.text(R.id.loginDate)!!.startsWith("Launched "))
        // Without a picture the avatar is a TextDrawable holding the initials.
        assertEquals("BK", (bob.findViewById<ImageView>(R.id.avatar)!!.drawable as TextDrawable).text())
        assertFalse("Ann's picture", ann.findViewById<ImageView>(R.id.avatar)!!.drawable is TextDrawable)

        bob.findViewById<Button>(R.id.inviteButton)!!.performClick()
        settle()
        // The server records who sent the invitation (the signed-in user 201) and when.
        val invited = server.state.events.first { it.id == "event-1" }.participants.first { it.userId == 102L }
        assertEquals(201L, invited.invitedBy)
        assertNotNull(invited.invitedAt)
        assertEquals("Invitation sent to Bob Kim.", activity.snackbarText())
        // Row 1 is still user 102's row; after a successful invitation its Invite button stays
        // disabled.
        assertFalse(page.rows()[1].findViewById<Button>(R.id.inviteButton)!!.isEnabled)

        // Ann is no longer a participant on the server: her invitation fails and may be tried again.
        server.state.events.first { it.id == "event-1" }.participants.removeIf { it.userId == 101L }
        // Row 2 is user 101's row; the server refuses the invitation, and the button is enabled
        // again so it can be retried.
        page.rows()[2].findViewById<Button>(R.id.inviteButton)!!.performClick()
        settle()
        assertEquals("The invitation to Ann Lee could not be sent.", activity.snackbarText())
        assertTrue(page.rows()[2].findViewById<Button>(R.id.inviteButton)!!.isEnabled)
    }

    @Test
    fun `J14 an event without participants shows no attendees`() {
        // With no participants the count is 0 and the share is 0%, with no error snackbar.
        server.state.events.first { it.id == "event-3" }.participants.clear()
        val activity = openFromTabBar("event-3", "Acme Kickoff")
        val page = activity.findViewById<View>(R.id.customerDataCoordinator)!!
        assertEquals(emptyList<View>(), page.rows())
        assertEquals("0", page.text(R.id.attendeeCount))
        assertEquals("0%", page.text(R.id.percentInstalled))
        assertNull(activity.snackbarText())
    }

    @Test
    fun `J14 Goals tab loads when shown, with goals and agenda notes expanding on tap`() {
        val activity = openFromTabBar("event-1", "Acme Executive Briefing")
        // Entries in server.state.log have the form "METHOD path -> status".
        val eventCall = "GET /corporate-events/events/event-1 -> 200"
        // A lambda, so each call counts the log entries as they stand at that moment.
        val customerDataCalls = { server.state.log.count { it.startsWith("GET /corporate-events/customer-data") } }
        // The Goals page exists in the tab layout but has not fetched the event yet, while the
        // Data page has made exactly one request.
        assertFalse("the hidden Goals page has not loaded", eventCall in server.state.log)
        assertEquals(1, customerDataCalls())

        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)!!
        // Selecting tab 1 triggers the event fetch that the Goals page waited for.
        tabs.getTabAt(1)!!.view.performClick()
        settle()
        assertTrue(eventCall in server.state.log)
        val page = activity.findViewById<View>(R.id.fragmentGoalsAndObjectives)!!
        val goals = page.findViewById<RecyclerView>(R.id.internalEventNotesList)!!
        val agenda = page.findViewById<RecyclerView>(R.id.internalAgendaItemNotesList)!!
        assertEquals(listOf("Key Messages", "Key Objectives", "Account Concerns"), goals.rowTexts())
        assertEquals(listOf("Welcome", "Lab Tour", "Lunch"), agenda.rowTexts())
        // The first agenda item has no note content, so its row is disabled and shows no expand
        // icon.
        val welcome = agenda.getChildAt(0)
        assertFalse("nothing to expand", welcome.isEnabled)
        assertFalse(welcome.findViewById<View>(R.id.expandIcon)!!.isShown)

        // Tapping an item with notes inserts a notes row right after it and switches the chevron
        // to up; a second tap removes the row and switches it back to down.
        agenda.getChildAt(1).performClick()
        settle()
        assertEquals(listOf("Welcome", "Lab Tour", "Start at the DC3-56 cage.", "Lunch"), agenda.rowTexts())
        assertTrue(agenda.getChildAt(1).chevron(R.drawable.ic_chevron_up))
        agenda.getChildAt(1).performClick()
        settle()
        assertEquals(listOf("Welcome", "Lab Tour", "Lunch"), agenda.rowTexts())
        assertTrue(agenda.getChildAt(1).chevron(R.drawable.ic_chevron_down))

        // Goals expand the same way: the note appears after its title.
        goals.getChildAt(0).performClick()
        settle()
        assertEquals(listOf("Key Messages", "Show the lab's automation.", "Key Objectives", "Account Concerns"), goals.rowTexts())

        // Notes set again, as a reload sets them: the rows follow, and a note with content opens.
        (agenda.adapter as InternalNotesAdapter).setInternalNotes(listOf(InternalNotesListItem("Welcome", "Coffee in the lobby.")))
        // Settling lets the list lay out the new single row before it is read.
        settle()
        assertEquals(listOf("Welcome"), agenda.rowTexts())
        assertTrue(agenda.getChildAt(0).isEnabled)

        // Back on the Data page, it loads again.
        tabs.getTabAt(0)!!.view.performClick()
        settle()
        // Reselecting the Data tab makes a second customer-data request.
        assertEquals(2, customerDataCalls())
    }

    @Test
    fun `J14 an avatar given a user without a picture keeps the initials, though another picture was on its way`() {
        server.state.users.first { it.id == 101L }.avatar = Upload("image/png", bytes = png())
        val activity = openFromTabBar("event-1", "Acme Executive Briefing")
        // The view is attached to the activity with a 48x48 size, as a real avatar would be.
        val avatar = ImageView(activity).also { activity.addContentView(it, ViewGroup.LayoutParams(48, 48)) }
        // The first request asks for user 101's picture, which exists on the server. The second
        // comes at once with no URL and initials. After settling, the initials from the later call
        // must still be shown.
        ImageHelperProvider.imageHelper.setUserImage("${AppConfig.imageBaseUrl}/users/101/profile/picture?size=large", "AL", avatar)
        ImageHelperProvider.imageHelper.setUserImage(null, "BK", avatar)
        settle()
        assertEquals("BK", (avatar.drawable as TextDrawable).text())
    }

    /** The tab bar's eventInternalResourcesTapped call, and the screen it starts. */
    private fun openFromTabBar(eventId: String, eventTitle: String): InternalResourcesActivity {
        // The intent produced by the tab bar call is used to build the activity, as the tab bar
        // would start it.
        val intent = tapInTabBar("eventInternalResourcesTapped", hashMapOf("eventId" to eventId, "eventTitle" to eventTitle))
        // setup() takes the activity through create, start and resume; settling lets its loads
        // finish before it is returned.
        return Robolectric.buildActivity(InternalResourcesActivity::class.java, intent).setup().get().also { settle() }
    }

    /**
     * Only the children laid out on screen are read, which is why the first test asks for a tall
     * screen.
     */
    private fun View.rows(): List<View> = findViewById<RecyclerView>(R.id.customerDataList)!!.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /**
     * Expanded note rows have no title view, so their notes text is used instead.
     */
    private fun RecyclerView.rowTexts() = (0 until childCount).map { getChildAt(it).text(R.id.title) ?: getChildAt(it).text(R.id.notes) }

    private fun View.chevron(drawable: Int): Boolean {
        val shown = findViewById<ImageView>(R.id.expandIcon)!!.drawable
        // Drawables loaded from the same resource share a constant state, so comparing it tells
        // which chevron is shown without comparing pixels.
        return shown.constantState == context.getDrawable(drawable)!!.constantState
    }

    /** The text of the snackbar shown last, if any. */
    private fun InternalResourcesActivity.snackbarText(): String? {
        // Flattens the view tree depth first, parents before their children; lastOrNull then picks
        // the last snackbar text in that order.
        fun View.all(): List<View> = listOf(this) + ((this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())
        return window.decorView.all().lastOrNull { it.id == com.google.android.material.R.id.snackbar_text }?.let { (it as TextView).text.toString() }
    }

    /**
     * TextDrawable's initials sit in a private field named "text", read here by reflection.
     */
    private fun TextDrawable.text() = TextDrawable::class.java.getDeclaredField("text").apply { isAccessible = true }.get(this) as String

    /**
     * Encodes an 8x8 bitmap filled with one color as PNG bytes, small enough to serve as an avatar
     * upload.
     */
    private fun png(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()
}
