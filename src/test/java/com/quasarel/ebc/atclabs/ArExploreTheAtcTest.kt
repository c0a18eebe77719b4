/*
 * Opens ArExploreTheAtcActivity for floor plan 1 after a pin sign-in. It checks the requests it
 * makes to the server, the loading and helper texts, and the room it builds once a plane is
 * tapped. The first test walks the scene from anchor to transformable room node, then to its
 * outline and one child per entity, and compares positions and scales within 1e-5. The second test
 * empties every rack before the screen starts and only waits for loading to finish.
 */
package com.quasarel.ebc.atclabs

import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.google.ar.core.HitResult
import com.google.ar.core.Plane
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.collision.Box
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.ux.ArFragment
import com.google.ar.sceneform.ux.TransformableNode
import com.quasarel.ebc.ANN
import com.quasarel.ebc.ANN_PIN
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.R
import com.quasarel.ebc.app
import com.quasarel.ebc.atclabs.exploretheatc.ar.ArExploreTheAtcActivity
import com.quasarel.ebc.atclabs.exploretheatc.ar.ArServerRoom
import com.quasarel.ebc.settleUntil
import com.quasarel.ebc.signIn
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * J13: the AR server room of floor plan 1 (ATC DC3-56) with the scene stand-in. The activity ends
 * the process when it is left, so it is never destroyed here but for a configuration change.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ArExploreTheAtcTest : AppTest() {

    @Test
    fun `J13 AR room loads plan, racks and pictures, and is placed on the first plane tap`() {
        signIn(ANN, ANN_PIN)
        val intent = ArExploreTheAtcActivity.intentFor(app, "1", "ATC DC3-56")
        val screen = Robolectric.buildActivity(ArExploreTheAtcActivity::class.java, intent).setup()
        val activity = screen.get()
        val helper = activity.findViewById<TextView>(R.id.helperText)!!
        // The helper text shows once loading is done. idleFor then moves the main looper's clock
        // on one second, so that delayed posts also run.
        settleUntil { helper.isShown }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // containsAll checks that each request was made and answered 200, but not their order or
        // any other requests.
        assertTrue(server.state.log.containsAll(listOf(
            "GET /corporate-events/floor-plans/1 -> 200",
            "GET /corporate-events/racks/11/assets -> 200", "GET /corporate-events/racks/12/preview -> 200",
            "GET /images/models/switch-9000.png -> 200", "GET /images/models/server-2u.png -> 200", "GET /images/models/storage-4u.png -> 200"
        )))
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.progressBar)!!.progress)
        assertFalse(activity.findViewById<View>(R.id.progressBar)!!.isShown)
        assertEquals(activity.getString(R.string.preparing_the_virtual_experience, "ATC DC3-56"), activity.findViewById<TextView>(R.id.loadingText)!!.text.toString())
        assertEquals(activity.getString(R.string.atc_ar_find_plane_helper_text), helper.text.toString())

        val arFragment = activity.supportFragmentManager.findFragmentById(R.id.sceneform_fragment) as ArFragment
        // A 2 m x 1 m upward-facing plane is added to the session, and dispatchUpdate runs one
        // scene update so the activity notices it and changes the helper text.
        val plane = Plane(Plane.Type.HORIZONTAL_UPWARD_FACING, 2f, 1f)
        arFragment.arSceneView.session!!.trackables += plane
        arFragment.arSceneView.scene.dispatchUpdate()
        assertEquals(activity.getString(R.string.atc_ar_tap_to_place_helper_text), helper.text.toString())

        assertTrue(arFragment.deliverPlaneTap(HitResult(), plane))
        assertFalse("placed once: no more taps", arFragment.deliverPlaneTap(HitResult(), plane))
        assertFalse(arFragment.arSceneView.planeRenderer.isEnabled)
        assertFalse(helper.isShown)

        val anchor = arFragment.arSceneView.scene.children.single() as AnchorNode
        val room = anchor.children.single() as TransformableNode
        // Plan 400 x 200 on a 2 m x 1 m plane: 0.005 m a unit, racks at 30 times that.
        val outline = room.children[0]
        // The outline's collision box matches the plane: 400 x 0.005 = 2 m wide and 200 x 0.005 =
        // 1 m deep.
        assertEquals(Vector3(2f, 0f, 1f), (outline.renderable!!.collisionShape as Box).size)
        val entities = room.children.drop(1).associateBy { it.name }
        assertEquals(setOf("11", "12", "CRAC 1", "PDU 1"), entities.keys)
        // The entities sit 0.12 m apart along x at z = -0.3. A scale of 0.15 is 30 units x 0.005,
        // and the 0.3 axes of CRAC 1 and PDU 1 are 60 units.
        entities.getValue("11").assertPlaced(x = -0.84f, z = -0.3f, scale = Vector3(0.15f, 0.15f, 0.15f))
        entities.getValue("12").assertPlaced(x = -0.72f, z = -0.3f, scale = Vector3(0.15f, 0.15f, 0.15f))
        entities.getValue("CRAC 1").assertPlaced(x = -0.6f, z = -0.3f, scale = Vector3(0.15f, 0.15f, 0.3f))
        entities.getValue("PDU 1").assertPlaced(x = -0.48f, z = -0.3f, scale = Vector3(0.3f, 0.15f, 0.3f))
        assertEquals("the white models of this room", "server_rack_white.sfb", entities.getValue("11").renderable!!.source.toString())

        // Rack 11 holds its two mounted assets, each at its unit and as many units high, faced with its picture.
        val rack11 = entities.getValue("11").children.single() as ArServerRoom.AssetContainerNode
        // A rack is 42 units tall, so one unit is 1/42 of its height. The asset container sits
        // 0.025 up and spans 0.95 of the rack's height.
        assertEquals(1f / 42, rack11.height, 1e-6f)
        assertNear(listOf(0f, 0.025f, 0f, 1f, 0.95f, 1f), rack11.localPosition.list() + rack11.localScale.list())
        val assets = rack11.children.sortedBy { it.localPosition.y }
        // The assets at units 20 and 40 sit at 20/42 and 40/42, and each is 2 units high.
        assertNear(listOf(20f / 42, 40f / 42), assets.map { it.localPosition.y })
        assertNear(listOf(2f, 2f), assets.map { it.localScale.y })
        val face = assets[1].renderable!!.definition!!.submeshes[0].material!!.texture.bitmap
        // The upper asset's texture centre must be the opaque colour made from the low 24 bits of
        // the name's hashCode, which is how the server drew its picture.
        assertEquals("Switch 9000 as the server drew it", 0xFF000000.toInt() or ("Switch 9000".hashCode() and 0xFFFFFF), face.getPixel(face.width / 2, face.height / 2))
        val rack12 = entities.getValue("12").children.single()
        // Rack 12 holds exactly one asset, at unit 10 and 4 units high.
        assertNear(listOf(10f / 42, 4f), rack12.children.flatMap { listOf(it.localPosition.y, it.localScale.y) })

        // Turned, the screen is made anew in the same process.
        assertNotSame(activity, screen.recreate().get())
    }

    @Test
    fun `J13 a plan whose racks hold no assets still loads`() {
        signIn(ANN, ANN_PIN)
        // Emptying the racks before the activity is built means the asset requests for them return
        // nothing to place.
        server.state.racks.forEach { it.assets.clear() }
        val activity = Robolectric.buildActivity(ArExploreTheAtcActivity::class.java, ArExploreTheAtcActivity.intentFor(app, "1", "ATC DC3-56")).setup().get()
        // Passes only if loading still reaches the helper text within settleUntil's 10 s.
        settleUntil { activity.findViewById<View>(R.id.helperText)!!.isShown }
    }

    private fun Node.assertPlaced(x: Float, z: Float, scale: Vector3) {
        // Position (x, 0, z) and scale are compared as one list of six values.
        assertNear(listOf(x, 0f, z) + scale.list(), localPosition.list() + localScale.list())
        assertEquals("a horizontal row is not turned", Quaternion(), localRotation)
    }

    private fun Vector3.list() = listOf(x, y, z)

    private fun assertNear(expected: List<Float>, actual: List<Float>) {
        // The sizes are checked first, because zip would silently drop any extra values.
        assertEquals(expected.size, actual.size)
        assertTrue("$expected != $actual", expected.zip(actual).all { (e, a) -> Math.abs(e - a) < 1e-5f })
    }
}
