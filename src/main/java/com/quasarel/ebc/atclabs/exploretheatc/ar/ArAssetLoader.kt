/*
 * Preloads every rack asset image of a floor plan as a Sceneform material, then builds the room
 * models and hands the finished ArServerRoom to the activity. preloadRacks collects the assets and
 * starts loading. Glide and texture callbacks report their steps through updateProgress, which
 * also drives the loading percentage. Only the call that finishes the asset steps triggers
 * buildServerRoom. That method loads the floor, rack-side and model futures and passes them on
 * together with the shared material map.
 */
package com.quasarel.ebc.atclabs.exploretheatc.ar

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.ar.sceneform.rendering.Material
import com.google.ar.sceneform.rendering.MaterialFactory
import com.google.ar.sceneform.rendering.Texture
import com.quasarel.ebc.ui.glide.GlideApp
import com.quasarel.floorplanview.dto.FloorPlanDto
import com.quasarel.floorplanview.dto.RackAsset

import java.util.Collections
import java.util.concurrent.CompletableFuture

class ArAssetLoader(private val arExploreTheAtcActivity: ArExploreTheAtcActivity,
                    private val floorPlan: FloorPlanDto,
                    private val modelFactory: ArModelFactory
) {

    //To ensure that the images are finished loading before loading the room
    private var completedCount = 0

    /**
     * Starts at 1 and is replaced by preloadRacks before loading begins; each asset counts as
     * three progress steps.
     */
    private var assetCount = 1

    fun preloadRacks() {
        arExploreTheAtcActivity.setLoadingText()
        val assets = mutableListOf<RackAsset>()
        // Synchronized because materials are stored from completion callbacks that may run on
        // different threads.
        val materials = Collections.synchronizedMap(mutableMapOf<String, Material>())

        floorPlan.floorPlanRegions?.forEach {
            it.floorPlanEntities.forEach {
                it.rack?.let {
                    assets.addAll(it.assets)
                }
            }
        }

        assetCount = assets.count()

        loadAssets(assets, materials)
        // A plan without assets has no step to wait for.
        if (assetCount == 0) {
            buildServerRoom(materials)
        }
    }

    /**
     * Callbacks run on several threads, so counting is synchronized. Returns true only to the call
     * whose steps complete the assets, so the room is built once.
     */
    @Synchronized
    fun updateProgress(increment: Int): Boolean {
        completedCount += increment
        // Every asset adds three steps and buildServerRoom adds two steps of five, so the bar runs
        // from 25 to 100. Example: 2 assets give a total of 16. After the 6 asset steps the bar
        // shows 53, and after both room steps it shows 100.
        val progressPercent = 25.0f + completedCount / (assetCount * 3.0f + 10) * 75.0f
        // Posted to the main looper because callers may be on background threads while the
        // activity updates its UI.
        Handler(Looper.getMainLooper()).post {
            arExploreTheAtcActivity.updateImageLoadingProgress(progressPercent.toInt())
        }
        // The room steps push the count past assetCount * 3, so later calls return false.
        return completedCount == assetCount * 3
    }

    private fun loadAssets(assets: List<RackAsset>, materialMap: MutableMap<String, Material>) {
        val basicWidth = 17.0f
        // Bitmaps are 272 pixels wide and 25 pixels tall per rack unit, so a 2-unit asset loads at
        // 272 by 50.
        val width = (basicWidth * 16f).toInt()

        assets.forEach { asset ->
            val assetUrl = asset.assetUrl

            if (assetUrl == null) {
                // A missing image counts all three of its steps at once, so the total still
                // completes.
                if (updateProgress(3)) {
                    buildServerRoom(materialMap)
                }
            } else {
                GlideApp.with(arExploreTheAtcActivity).asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .load(assetUrl)
                        .override(width, asset.rackUnits * 25)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // First step: the bitmap is ready; the texture and material steps
                                // follow.
                                updateProgress(1)

                                val futureTexture = Texture.builder().setSource(resource).build()

                                futureTexture.thenAccept {
                                    updateProgress(1)
                                    MaterialFactory.makeOpaqueWithTexture(arExploreTheAtcActivity, it)
                                            .thenAccept {
                                                it.setFloat("reflectance", 0f)
                                                it.setFloat("roughness", 1f)
                                                // Keyed by URL, so assets that share an image share
                                                // one material, and a later one replaces the earlier
                                                // one.
                                                materialMap[assetUrl] = it

                                                if (updateProgress(1)) {
                                                    buildServerRoom(materialMap)
                                                }
                                            }
                                }
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                // A failed load also counts all three steps, so the room is built
                                // without a material for this URL.
                                if (updateProgress(3)) {
                                    buildServerRoom(materialMap)
                                }
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {

                            }

                        })
            }
        }
    }

    private fun buildServerRoom(materialMap: Map<String, Material>) {
        val futureFloorTexture = modelFactory.createFloorTexture()
        val futureRackTexture = modelFactory.createAssetTopBottomTexture()

        // Both textures must finish before their materials can be made, so get() below returns
        // without waiting.
        CompletableFuture.allOf(futureFloorTexture, futureRackTexture).thenAccept {
            updateProgress(5)
            // One specific plan name selects the white rack, cooling and power models; all other
            // plans use the black variants.
            val whiteRoom = floorPlan.name == "ATC DC3-56"
            val futureRack = if (whiteRoom) modelFactory.createWhiteRackModel() else modelFactory.createBlackRackModel()
            val futureCooling = if (whiteRoom) modelFactory.createWhiteCoolingUnitModel() else modelFactory.createCoolingUnitModel()
            val futurePower = if (whiteRoom) modelFactory.createWhitePowerUnitModel() else modelFactory.createPowerUnitModel()

            val futureFloorMaterial = MaterialFactory.makeTransparentWithTexture(arExploreTheAtcActivity, futureFloorTexture.get())
            val futureRackMaterial = MaterialFactory.makeTransparentWithTexture(arExploreTheAtcActivity, futureRackTexture.get())

            // The room is assembled only once all materials and models are ready.
            CompletableFuture.allOf(futureRackMaterial, futureFloorMaterial, futureRack, futureCooling, futurePower).thenAccept {
                updateProgress(5)
                futureRackMaterial.get().setFloat("reflectance", 0f)
                futureRackMaterial.get().setFloat("roughness", 1f)

                val floorMaterial = futureFloorMaterial.get()
                val rackModel = futureRack.get()
                val coolingModel = futureCooling.get()
                val powerModel = futurePower.get()

                val arServerRoom = ArServerRoom(
                        floor = floorMaterial,
                        assetSide = futureRackMaterial.get(),
                        materialServerAssets = materialMap,
                        rackModel = rackModel,
                        coolingUnitModel = coolingModel,
                        powerUnitModel = powerModel,
                        floorPlanDto = floorPlan
                )

                arExploreTheAtcActivity.loadServerRoom(arServerRoom)
            }
        }
    }
}
