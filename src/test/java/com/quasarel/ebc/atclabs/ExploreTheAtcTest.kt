/*
 * Robolectric tests of the floor plans screen, rendered with native graphics so the FloorPlanView
 * can be drawn into a bitmap and each element found by its exact pixel colour. Each test sets up
 * server state first, then opens the screen through the tab bar and settles, so the plans are
 * loaded before anything is checked. Synthetic tap, drag and pinch gestures are built by the
 * private helpers and dispatched from the window root. The test then reads the next started
 * activity to see which rack or AR plan opened. The other tests cover the AR menu item, the
 * metered-network warning, the load-error snackbar with retry, and keeping the selected tab when
 * the screen is recreated.
 */
package com.quasarel.ebc.atclabs

import android.animation.ArgbEvaluator
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.google.ar.core.ArCoreApk
import com.quasarel.ebc.ANN
import com.quasarel.ebc.ANN_PIN
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.R
import com.quasarel.ebc.app
import com.quasarel.ebc.atclabs.exploretheatc.ExploreTheAtcActivity
import com.quasarel.ebc.atclabs.exploretheatc.FloorPlanFragment
import com.quasarel.ebc.atclabs.exploretheatc.RackDetailsActivity
import com.quasarel.ebc.atclabs.exploretheatc.ar.ArExploreTheAtcActivity
import com.quasarel.ebc.signIn
import com.quasarel.ebc.tapInTabBar
import com.quasarel.ebc.text
import com.quasarel.floorplanview.FloorPlanView
import com.quasarel.floorplanview.dto.EntityDto
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo

/** J11: the floor plans screen, drawn with real pixels so what is drawn and what a tap hits can be compared. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExploreTheAtcTest : AppTest() {

    /**
     * Runs before every test, so each screen opens signed in; the failed-load test then removes
     * the server's sessions itself.
     */
    @Before
    fun signInAsAnn() = signIn(ANN, ANN_PIN)

    @Test
    fun `J11 floor plans show as tabs, drawn by fullness, and taps after pinch and pan open the rack under the finger`() {
        // Listed in the other order by the server: the tabs follow the names.
        server.state.floorPlans.first { it.id == 1 }.order = 3
        // A02 (rack 12) half full: 4 of 8 units; A01 (rack 11) 4 of 42.
        server.state.racks.first { it.id == 12 }.unitHeight = 8
        // The server changes above must come first, because opening the screen and settling loads
        // the plans.
        val activity = openFromTabBar()

        val tabs = activity.findViewById<TabLayout>(R.id.floor_plan_tabs)!!
        assertEquals(listOf("ATC DC3-56", "ATC Lab North"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // The fragment is found by floor plan id "1", the plan the drawn racks and cage belong to.
        val view = floorPlanView(activity, "1")
        var drawn = draw(view)
        // Rack fills blend blue_100 into violet_400 by fullness: A01 at 4/42 ≈ 0.095 stays near
        // blue, and A02 at 4/8 = 0.5 sits halfway. Distinct fills let each rack be boxed on its
        // own.
        val a01 = rackColor(4f / 42)
        val a02 = rackColor(4f / 8)
        // Each !! fails the test if no pixel of exactly that colour was drawn.
        val a01Box = drawn.box(a01)!!
        val a02Box = drawn.box(a02)!!
        val power = drawn.box(color(R.color.orange_300))!!
        val cage = drawn.box(color(R.color.cage_pink))!!
        assertTrue("A01 left of A02 in one row", a01Box.right < a02Box.left && a01Box.top == a02Box.top)
        val cooling = drawn.box(color(R.color.violet_400))!!
        assertTrue("cooling unit outlined between the racks and the power unit", cooling.left > a02Box.right && cooling.right < power.left)
        assertTrue("cage below the row", cage.top > a02Box.bottom)
        // The whole floor fits the view on its tighter axis.
        val floor = drawn.box(color(R.color.white))!!
        // A box includes its right and bottom pixel, so width() + 1 is the pixel count. The floor
        // matching the full width or the full height means it was scaled to fit the tighter axis.
        assertTrue(floor.width() + 1 == view.width || floor.height() + 1 == view.height)

        view.tap(a01Box.exactCenterX(), a01Box.exactCenterY())
        // openedRack takes the started intent off the queue, so the null check after the cage tap
        // sees only what that tap started.
        assertEquals("A01", openedRack(activity).name)
        // A tap on the cage, a region and not a rack, opens nothing.
        view.tap(cage.exactCenterX(), cage.exactCenterY())
        assertNull(shadowOf(activity).nextStartedActivity)

        // The fingers start 70 px from the centre along each axis and end at 150 px, so their
        // spread grows by 150/70 ≈ 2.1. The test asks only for more than 1.5 times the width.
        view.pinch(view.width / 2f, view.height / 2f, from = 70f, to = 150f)
        drawn = draw(view)
        val zoomed = drawn.box(a02)!!
        assertTrue("zoomed in: ${a02Box.width()} -> ${zoomed.width()}", zoomed.width() > a02Box.width() * 1.5)

        // A 30 px drag to the left, in four moves, should shift the rack's box by 30 px within 2
        // px and keep its width within 1 px.
        view.drag(view.width / 2f, view.height / 2f, dx = -30f)
        drawn = draw(view)
        val panned = drawn.box(a02)!!
        assertEquals("moved with the finger", zoomed.left - 30f, panned.left.toFloat(), 2f)
        assertEquals(zoomed.width().toFloat(), panned.width().toFloat(), 1f)

        // A tap on the rack's position after the zoom and pan checks that hit testing follows the
        // same transform as drawing.
        view.tap(panned.exactCenterX(), panned.exactCenterY())
        val rack = openedRack(activity)
        assertEquals("A02", rack.name)
        assertEquals(12, rack.rack!!.id)
    }

    @Test
    fun `J11 racks of a restricted region are greyed and do not open`() {
        // Marks the first region of plan 1 as restricted in the server's JSON before the screen
        // loads it.
        server.state.floorPlans.first { it.id == 1 }.floorPlanRegions[0].asJsonObject.addProperty("restricted", true)
        val activity = openFromTabBar()
        val view = floorPlanView(activity, "1")
        val drawn = draw(view)
        // A01's fullness colour must not appear anywhere once its region is greyed.
        assertNull(drawn.box(rackColor(4f / 42)))
        val grey = drawn.box(color(R.color.disabled_background))!!
        // The tap lands 4 px inside the grey box's left edge, at its vertical centre.
        view.tap(grey.left + 4f, grey.exactCenterY())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun `J11 AR item shows once ARCore answers supported`() {
        // While ARCore is still checking, the AR item starts hidden.
        ArCoreApk.getInstance().availability = ArCoreApk.Availability.UNKNOWN_CHECKING
        val activity = openFromTabBar()
        val arItem = { activity.findViewById<Toolbar>(R.id.toolbar_gradients)!!.menu.findItem(R.id.arMode) }
        assertFalse(arItem().isVisible)
        ArCoreApk.getInstance().availability = ArCoreApk.Availability.SUPPORTED_INSTALLED
        // Advancing the main looper clock by 200 ms runs the work queued in that span; the item
        // must be visible afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(arItem().isVisible)
    }

    @Test
    fun `J11 AR on a metered network asks once per floor plan`() {
        ArCoreApk.getInstance().availability = ArCoreApk.Availability.SUPPORTED_INSTALLED
        network(ConnectivityManager.TYPE_WIFI)
        val activity = openFromTabBar()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar_gradients)!!
        val tabs = activity.findViewById<TabLayout>(R.id.floor_plan_tabs)!!

        // Triggers the AR menu item as a tap would.
        toolbar.menu.performIdentifierAction(R.id.arMode, 0)
        assertNull("no warning on Wi-Fi", ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("1", openedAr(activity))

        // From here the active network is mobile, which must bring up the warning before AR
        // starts.
        network(ConnectivityManager.TYPE_MOBILE)
        toolbar.menu.performIdentifierAction(R.id.arMode, 0)
        // Cancelling must start nothing, and it does not count as an answer: the next attempt asks
        // again.
        warning().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertNull("cancelled", shadowOf(activity).nextStartedActivity)

        toolbar.menu.performIdentifierAction(R.id.arMode, 0)
        val asked = warning()
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("1", openedAr(activity))

        toolbar.menu.performIdentifierAction(R.id.arMode, 0)
        // The latest dialog is still the very object that was confirmed, so no new warning was
        // built for plan 1.
        assertTrue("not asked again for this plan", ShadowAlertDialog.getLatestAlertDialog() === asked)
        assertEquals("1", openedAr(activity))

        // The second tab is plan 2, which needs its own confirmation.
        tabs.getTabAt(1)!!.view.performClick()
        toolbar.menu.performIdentifierAction(R.id.arMode, 0)
        warning().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("2", openedAr(activity))
    }

    @Test
    fun `J11 a failed load shows the error, and retry loads the plans`() {
        // The server forgets the session: the call and its token refresh are refused.
        server.state.sessions.clear()
        val activity = openFromTabBar()
        val tabs = activity.findViewById<TabLayout>(R.id.floor_plan_tabs)!!
        // With the session refused, no plan loads, so no tab is made.
        assertEquals(0, tabs.tabCount)
        val root = activity.findViewById<View>(R.id.explore_the_atc_coordinator)!!
        assertEquals(activity.getString(R.string.floorplan_error), root.text(com.google.android.material.R.id.snackbar_text))
        val retry = root.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)!!
        assertEquals(activity.getString(R.string.retry), retry.text.toString())

        // Signing in again gives the server a session, so the retry can succeed.
        signIn(ANN, ANN_PIN)
        retry.performClick()
        settle()
        assertEquals(2, tabs.tabCount)
    }

    /** The tab bar's exploreTheAtcTapped call, and the screen it starts. */
    @Test
    fun `J11 turned, the screen keeps the chosen floor plan`() {
        // The controller is kept so the screen can be recreated as a rotation would.
        val screen = Robolectric.buildActivity(ExploreTheAtcActivity::class.java, tapInTabBar("exploreTheAtcTapped")).setup()
        settle()
        screen.get().findViewById<TabLayout>(R.id.floor_plan_tabs)!!.getTabAt(1)!!.select()
        // recreate destroys and rebuilds the activity; the second tab must still be selected
        // afterwards.
        val turned = screen.recreate().get()
        settle()
        assertEquals(1, turned.findViewById<TabLayout>(R.id.floor_plan_tabs)!!.selectedTabPosition)
    }

    private fun openFromTabBar(): ExploreTheAtcActivity =
        Robolectric.buildActivity(ExploreTheAtcActivity::class.java, tapInTabBar("exploreTheAtcTapped")).setup().get().also { settle() }

    /**
     * Throws if no FloorPlanFragment carries this id in its arguments.
     */
    private fun floorPlanView(activity: ExploreTheAtcActivity, floorPlanId: String): FloorPlanView =
        activity.supportFragmentManager.fragments.filterIsInstance<FloorPlanFragment>()
            .first { it.requireArguments().getString(FloorPlanFragment.FLOOR_PLAN_ID_KEY) == floorPlanId }
            .requireView().findViewById<FloorPlanView>(R.id.floor_plan_view)!!

    private fun openedRack(activity: ExploreTheAtcActivity): EntityDto {
        // Takes the next started intent off the queue. The test fails if nothing was started or if
        // the intent targets another activity.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(RackDetailsActivity::class.java.name, started.component!!.className)
        return started.getParcelableExtra(RackDetailsActivity.ENTITY_DTO_KEY)!!
    }

    private fun openedAr(activity: ExploreTheAtcActivity): String? {
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ArExploreTheAtcActivity::class.java.name, started.component!!.className)
        // Returns the plan id the AR screen was started with.
        return started.getStringExtra("floor_plan_id")
    }

    /**
     * Fails unless the latest dialog is showing the cellular network warning.
     */
    private fun warning(): AlertDialog {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertNotNull(dialog)
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.ar_cellular_network_warning), shadowOf(dialog).message.toString())
        return dialog
    }

    private fun network(type: Int) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Replaces the active network with one that is connected and available, of the given type,
        // such as Wi-Fi or mobile.
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
        )
    }

    private fun color(id: Int) = ContextCompat.getColor(app, id)

    private fun rackColor(fullness: Float) =
        ArgbEvaluator().evaluate(fullness, color(R.color.blue_100), color(R.color.violet_400)) as Int

    private fun draw(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /** The smallest rectangle (edges included) holding every pixel of this colour; null if none. */
    private fun Bitmap.box(color: Int): Rect? {
        var box: Rect? = null
        // Scans every pixel, which costs width × height per colour looked up.
        for (y in 0 until height) for (x in 0 until width) {
            // The first match makes a one-pixel Rect whose right and bottom equal its left and
            // top. Each later match grows it with union.
            if (getPixel(x, y) == color) box = box?.apply { union(x, y) } ?: Rect(x, y, x, y)
        }
        return box
    }

    private fun View.tap(x: Float, y: Float) {
        val down = SystemClock.uptimeMillis()
        // Down and up at one point share one down time, which makes a single tap.
        send(MotionEvent.ACTION_DOWN, down, x to y)
        send(MotionEvent.ACTION_UP, down, x to y)
    }

    private fun View.drag(x: Float, y: Float, dx: Float) {
        val down = SystemClock.uptimeMillis()
        send(MotionEvent.ACTION_DOWN, down, x to y)
        // Each of the four moves covers a quarter of dx: for dx = -30 the finger is at -7.5, -15,
        // -22.5 and then -30.
        for (step in 1..4) send(MotionEvent.ACTION_MOVE, down, x + dx * step / 4 to y)
        send(MotionEvent.ACTION_UP, down, x + dx to y)
    }

    /** Two fingers moving apart along a diagonal through (x, y), from and to these distances from it. */
    private fun View.pinch(x: Float, y: Float, from: Float, to: Float) {
        val down = SystemClock.uptimeMillis()
        // The two fingers sit at (x-d, y-d) and (x+d, y+d), 2√2·d apart, so the midpoint stays
        // fixed while d changes.
        fun fingers(d: Float) = arrayOf(x - d to y - d, x + d to y + d)
        send(MotionEvent.ACTION_DOWN, down, fingers(from)[0])
        // The pointer index 1 in the action's index bits marks the second finger going down. The
        // event carries both pointers.
        send(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, *fingers(from))
        for (step in 1..4) send(MotionEvent.ACTION_MOVE, down, *fingers(from + (to - from) * step / 4))
        send(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, *fingers(to))
        // The last up carries only the first finger, after the second has been lifted.
        send(MotionEvent.ACTION_UP, down, fingers(to)[0])
    }

    /** One touch-screen event at points of this view, dispatched from the window as the device does. */
    private fun View.send(action: Int, downTime: Long, vararg points: Pair<Float, Float>) {
        // Points are given in view coordinates and converted to window coordinates, because the
        // event enters at the root view.
        val origin = IntArray(2).also { getLocationInWindow(it) }
        // Pointer ids run 0, 1, … in the order the points are given.
        val properties = Array(points.size) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(points.size) { i ->
            MotionEvent.PointerCoords().apply { this.x = points[i].first + origin[0]; this.y = points[i].second + origin[1]; pressure = 1f; size = 1f }
        }
        // Under Robolectric this advances the clock, so each event is timed later than the one
        // before it.
        SystemClock.sleep(10)
        // Uses meta state 0, button state 0, precision 1 and device 0, with touchscreen as the
        // source.
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, points.size, properties, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
        rootView.dispatchTouchEvent(event)
        // The event is recycled back to MotionEvent's pool once dispatch returns.
        event.recycle()
    }
}
