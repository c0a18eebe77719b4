/*
 * Robolectric tests of the rack details screen, opened with the A01 entity fetched from the app's
 * own floor plan service. The list's children are read as RackAssetView rows, one per asset or
 * empty unit. A tap on a row selects the asset and shows its details while the other rows are
 * dimmed. A second tap deselects, and back deselects before it closes the screen. A second test
 * checks that the list's scroll offset survives recreation.
 */
package com.quasarel.ebc.atclabs

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.quasarel.ebc.ANN
import com.quasarel.ebc.ANN_PIN
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.R
import com.quasarel.ebc.app
import com.quasarel.ebc.atclabs.exploretheatc.RackDetailsActivity
import com.quasarel.ebc.extensions.formatHtml
import com.quasarel.ebc.services.CustomerEngagementServiceFactory
import com.quasarel.ebc.signIn
import com.quasarel.ebc.text
import com.quasarel.ebc.ui.view.RackAssetView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/** J12: the units of one rack, from its preview and assets on the server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RackDetailsTest : AppTest() {

    @Test
    fun `J12 rack details list the units top first and an asset tap shows its details`() {
        signIn(ANN, ANN_PIN)
        // The compute node's picture is missing on the server: its unit says so with the model name.
        server.state.racks.first { it.id == 11 }.assets.first { it.id == 1102 }.model.image = "/missing/server-2u.png"
        // A01 (rack 11, 42 units) as the floor plan on the server gives it.
        val a01 = CustomerEngagementServiceFactory.customerEngagementService.getFloorPlanById("1").blockingFirst()
            .floorPlanRegions!!.flatMap { it.floorPlanEntities }.first { it.name == "A01" }
        val controller = Robolectric.buildActivity(RackDetailsActivity::class.java, RackDetailsActivity.intentFor(app, a01)).setup()
        val activity = controller.get()
        settle()

        val list = activity.findViewById<LinearLayout>(R.id.asset_list)!!
        // Every child is cast to RackAssetView; any other child type fails the test.
        val rows = (0 until list.childCount).map { list.getChildAt(it) as RackAssetView }
        // 42 units: unit 42 empty on top, the 2U switch at 40, 18 empty, the 2U server at 20, 19 empty.
        assertEquals(40, rows.size)
        val assetRows = rows.indices.filter { !rows[it].shown(R.id.currently_empty_view) }
        assertEquals(listOf(1, 20), assetRows)
        assertNotNull("switch picture loaded", rows[1].findViewById<ImageView>(R.id.rack_asset_image)!!.drawable)
        assertTrue(rows[1].shown(R.id.rack_asset_image))
        assertTrue(rows[20].shown(R.id.rack_asset_error_view))
        assertEquals("Server 2U", rows[20].text(R.id.image_not_available_asset_name))

        val details = activity.findViewById<View>(R.id.layoutRackAssetDetails)!!
        rows[0].performClick()
        settle()
        // isShown is false when the view or any of its parents is hidden.
        assertFalse("an empty unit has no details", details.isShown)

        rows[1].performClick()
        settle()
        assertTrue(details.isShown)
        assertEquals(activity.getString(R.string.model_detail, "Switch 9000").formatHtml().toString(), details.text(R.id.modelDetail))
        assertEquals(activity.getString(R.string.manufacturer_detail, "Netco").formatHtml().toString(), details.text(R.id.manufacturerDetail))
        assertEquals(activity.getString(R.string.height_detail, 2).formatHtml().toString(), details.text(R.id.heightDetail))
        assertEquals(activity.getString(R.string.category_detail, "Network").formatHtml().toString(), details.text(R.id.categoryDetail))
        assertTrue("selected", rows[1].shown(R.id.rack_asset_border))
        // With one asset selected, every other row is drawn at half alpha.
        assertEquals("the others dimmed", 0.5f, rows[20].alpha)

        rows[1].performClick()
        settle()
        assertFalse("a second tap deselects", details.isShown)
        assertEquals(1f, rows[20].alpha)

        rows[20].performClick()
        settle()
        assertTrue(details.isShown)
        // The first back only clears the selection; the second finishes the activity.
        activity.onBackPressed()
        assertFalse("back deselects first", details.isShown)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue("then closes", activity.isFinishing)
    }

    @Test
    fun `J12 turned, rack details keep where the list was scrolled`() {
        signIn(ANN, ANN_PIN)
        val a01 = CustomerEngagementServiceFactory.customerEngagementService.getFloorPlanById("1").blockingFirst()
            .floorPlanRegions!!.flatMap { it.floorPlanEntities }.first { it.name == "A01" }
        val controller = Robolectric.buildActivity(RackDetailsActivity::class.java, RackDetailsActivity.intentFor(app, a01)).setup()
        settle()
        // Scrolls the list 300 px down before recreating; the position must come back within 1 px.
        controller.get().findViewById<View>(R.id.asset_scroll_view)!!.scrollTo(0, 300)
        val turned = controller.recreate().get()
        settle()
        assertEquals(300f, turned.findViewById<View>(R.id.asset_scroll_view)!!.scrollY.toFloat(), 1f)
    }

    /**
     * Checks only this view's own visibility, not its parents', unlike isShown.
     */
    private fun View.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE
}
