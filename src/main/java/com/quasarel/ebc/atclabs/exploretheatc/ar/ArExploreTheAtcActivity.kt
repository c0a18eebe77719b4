/*
 * Shows an AR view of a floor plan's server room. A presenter is kept across configuration changes
 * and attached after creation, and its callbacks drive this activity through the view interfaces.
 * startArConfiguration hands the floor plan to an asset loader while the progress bar and loading
 * text report each stage. loadServerRoom passes the built room back to the presenter, and
 * readyForAr then waits for the user to tap an upward-facing plane. The room is placed only once,
 * because the first tap clears both the update listener and the tap handler.
 */
package com.quasarel.ebc.atclabs.exploretheatc.ar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.ar.core.HitResult
import com.google.ar.core.Plane
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.Scene
import com.google.ar.sceneform.ux.ArFragment
import com.google.ar.sceneform.ux.TransformableNode
import com.quasarel.ebc.R
import com.quasarel.ebc.analytics.AnalyticsScreen
import com.quasarel.ebc.extensions.gone
import com.quasarel.ebc.extensions.visible
import com.quasarel.floorplanview.dto.FloorPlanDto
import kotlinx.android.synthetic.main.activity_ar_explore_the_atc.*
import kotlin.system.exitProcess

class ArExploreTheAtcActivity : AppCompatActivity(), ArExploreTheAtcView, ArLoadingView {

    /**
     * Built lazily, so the factory is created the first time startArConfiguration uses it and then
     * reused for the rest of the activity's life.
     */
    private val modelFactory: ArModelFactory by lazy {
        ArModelFactory(this)
    }

    private lateinit var floorPlanNameLoadingText: String
    private lateinit var arAssetLoader: ArAssetLoader
    private lateinit var presenter: ArExploreTheAtcPresenter
    private lateinit var arFragment: ArFragment

    override val screenName: AnalyticsScreen
        get() = AnalyticsScreen.AR_SERVER_ROOM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ar_explore_the_atc)
        arFragment = supportFragmentManager.findFragmentById(R.id.sceneform_fragment) as ArFragment

        // After a rotation, the presenter returned by onRetainCustomNonConfigurationInstance comes
        // back here, so any loading already in progress survives; on a fresh start a new presenter
        // is made.
        presenter = if (lastCustomNonConfigurationInstance != null) {
            lastCustomNonConfigurationInstance as ArExploreTheAtcPresenter
        } else {
            ArExploreTheAtcPresenter()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Attaching in onPostCreate means the layout and arFragment already exist when presenter
        // callbacks reach the views. Without a floor plan ID extra, no layout request is made and
        // loading never starts.
        presenter.attachView(this)
        intent?.extras?.getString(FLOOR_PLAN_ID)?.let { floorPlanId ->
            presenter.getFloorPlanLayout(floorPlanId, false)
        }
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        val floorPlanName = intent?.extras?.getString(FLOOR_PLAN_NAME)
        // The text is only prepared here; setLoadingText shows it later when the presenter asks
        // for it.
        floorPlanNameLoadingText = getString(R.string.preparing_the_virtual_experience, floorPlanName)
            ?: getString(R.string.starting_your_ar_experience)
    }

    /**
     * The object returned here is what onCreate reads back as lastCustomNonConfigurationInstance.
     */
    override fun onRetainCustomNonConfigurationInstance(): Any? {
        return presenter
    }

    override fun showLoadingIndicator() {
        // The plane-discovery hint is hidden while loading and shown again in
        // hideLoadingIndicator, which also reveals the fragment container.
        arFragment.planeDiscoveryController.hide()
        progressBar.visible()
        loadingText.visible()
    }

    override fun hideLoadingIndicator() {
        arFragment.planeDiscoveryController.show()
        progressBar.gone()
        loadingText.gone()
        fragmentContainer.visible()
    }

    override fun handleError(throwable: Throwable) {
        Toast.makeText(this, "Failed to load AR Server Room", Toast.LENGTH_LONG).show()
        Log.e(TAG, throwable.message, throwable)
        // The error path leaves this screen, whose destroy then ends the process; the toast is
        // queued first.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving this screen ends the process; a configuration change recreates it instead.
        if (!isChangingConfigurations) exitProcess(0)
    }

    override fun startArConfiguration(floorPlanDto: FloorPlanDto) {
        arAssetLoader = ArAssetLoader(this, floorPlanDto, modelFactory)
        arAssetLoader.preloadRacks()
    }

    override fun updateRackDetailsProgress(progress: Int) {
        // Rack-detail progress is divided by four, so 100 becomes 25 and this stage fills only the
        // first quarter of the bar. Image progress is passed through unscaled.
        progressBar.animateTo(progress / 4)
    }

    override fun setRacksLoadingText() {
        loadingText.text = getString(R.string.loading_rack_details)
    }

    override fun updateImageLoadingProgress(progress: Int) {
        progressBar.animateTo(progress)
    }

    override fun loadServerRoom(serverRoom: ArServerRoom) {
        presenter.materialsConstructed(serverRoom)
    }

    override fun setLoadingText() {
        loadingText.text = floorPlanNameLoadingText
    }

    /**
     * Watches the session for an upward-facing plane to update the helper text, and places
     * the server room on the first tapped plane.
     */
    override fun readyForAr(arServerRoom: ArServerRoom) {
        val updateListener = Scene.OnUpdateListener {
            arFragment.arSceneView.session?.let { session ->
                val hasPlanes = session.getAllTrackables(Plane::class.java).any {
                    it.type == Plane.Type.HORIZONTAL_UPWARD_FACING
                }
                if (hasPlanes) {
                    helperText.text = getString(R.string.atc_ar_tap_to_place_helper_text)
                }
            }
        }
        helperText.text = getString(R.string.atc_ar_find_plane_helper_text)
        helperText.visible()
        arFragment.arSceneView.scene.addOnUpdateListener(updateListener)
        arFragment.setOnTapArPlaneListener { hitResult: HitResult, plane: Plane, _: MotionEvent? ->
            arFragment.arSceneView.scene.removeOnUpdateListener(updateListener)
            showVirtualRacks(arServerRoom, hitResult, plane)
            helperText.gone()
        }
    }

    private fun showVirtualRacks(
        arServerRoom: ArServerRoom,
        hitResult: HitResult,
        plane: Plane
    ) {
        val transformationSystem = arFragment.transformationSystem
        val node = TransformableNode(transformationSystem)
        // The maximum scale is ten times the minimum; for example, a minimum of 0.5 allows scaling
        // up to 5.
        node.scaleController.maxScale = node.scaleController.minScale * 10f
        node.select()

        val anchorNode: AnchorNode = arServerRoom.create(hitResult, plane, node)
        // Giving the anchor node the scene as its parent is what adds the room to the rendered
        // scene.
        anchorNode.setParent(arFragment.arSceneView.scene)

        // Plane rendering is switched off and the tap listener cleared, so later taps cannot place
        // a second room. The selection ring is also removed from the node.
        arFragment.arSceneView.planeRenderer.isEnabled = false
        arFragment.setOnTapArPlaneListener(null)
        arFragment.transformationSystem.selectionVisualizer.removeSelectionVisual(node)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The presenter is detached when the window goes away, so its callbacks no longer reach
        // these views.
        presenter.detachView()
    }

    override fun logout() {
        // unused in this context
    }

    companion object {
        private val TAG = ArExploreTheAtcActivity::class.java.simpleName

        private const val FLOOR_PLAN_ID = "floor_plan_id"
        private const val FLOOR_PLAN_NAME = "floor_plan_name"

        /**
         * The extra keys written here must match the ones onPostCreate reads for the floor plan ID
         * and name.
         */
        fun intentFor(context: Context, floorPlanId: String, floorPlanName: String): Intent {
            return Intent(context, ArExploreTheAtcActivity::class.java).apply {
                putExtra(FLOOR_PLAN_ID, floorPlanId)
                putExtra(FLOOR_PLAN_NAME, floorPlanName)
            }
        }
    }
}
