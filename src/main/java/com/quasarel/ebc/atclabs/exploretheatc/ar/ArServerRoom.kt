/*
 * Builds a Sceneform scene for a floor plan placed on a detected AR plane. create anchors the
 * group node at the hit point and scales the plan to fit the plane. It then lays a flat floor slab
 * and places a cooling, power or rack model for each plan entity, giving each rack an inner
 * container node. Rack assets are drawn last: each one gets a box renderable that is built
 * asynchronously and attached inside its rack's container once that future completes. All
 * positions are in the group node's local space, centred on the middle of the plan.
 */
package com.quasarel.ebc.atclabs.exploretheatc.ar

import com.google.ar.core.Anchor
import com.google.ar.core.HitResult
import com.google.ar.core.Plane
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.collision.Box
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.Material
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.rendering.RenderableDefinition
import com.google.ar.sceneform.rendering.ShapeFactory
import com.google.ar.sceneform.rendering.Vertex
import com.google.ar.sceneform.ux.TransformableNode
import com.quasarel.floorplanview.FloorPlanView
import com.quasarel.floorplanview.dto.EntityDto
import com.quasarel.floorplanview.dto.FloorPlanDto
import com.quasarel.floorplanview.dto.RackAsset
import com.quasarel.floorplanview.dto.RackDto
import java.util.concurrent.CompletableFuture

/**
 * Models and materials must already be loaded. materialServerAssets maps a rack asset's assetUrl
 * to the material for the box's textured face, and assets with no entry are not drawn.
 */
class ArServerRoom(
    private val floor: Material,
    private val assetSide: Material,
    private val materialServerAssets: Map<String, Material>,
    private val rackModel: ModelRenderable,
    private val coolingUnitModel: ModelRenderable,
    private val powerUnitModel: ModelRenderable,
    private val floorPlanDto: FloorPlanDto
) {

    fun create(hitResult: HitResult, plane: Plane, transformableNode: TransformableNode): AnchorNode {

        val anchor: Anchor = hitResult.createAnchor()
        val anchorNode = AnchorNode(anchor)
        // Making the transformable node a child of the new anchor means everything added to it
        // below moves with the anchor and with the user's transforms.
        anchorNode.addChild(transformableNode)

        // One factor serves both axes, so the plan keeps its proportions; e.g. a 10 x 4 plan on a
        // 2 x 1 plane gives 0.2 and a 2 x 0.8 footprint.
        val scale = FloorPlanScaler.findScale(plane, floorPlanDto)
        val floorPlanScaledArea = Vector3(
            floorPlanDto.width * scale,
            SCENE_FLOOR, floorPlanDto.height * scale
        )

        // Order matters: drawRacks must run before drawRackAssets, because it builds the container
        // list that the assets are attached to.
        drawOutline(transformableNode, floorPlanScaledArea)
        val virtualRacks = drawRacks(transformableNode, scale, floorPlanScaledArea)
        drawRackAssets(virtualRacks)

        return anchorNode
    }

    private fun drawOutline(transformableNode: TransformableNode, floorPlanScaledArea: Vector3) {
        val outline = Node()
        // The cube has zero height (SCENE_FLOOR) and is centred at the local origin, so it is a
        // flat slab covering the scaled plan footprint.
        outline.renderable =
            ShapeFactory.makeCube(floorPlanScaledArea, Vector3(), floor)
        transformableNode.addChild(outline)
    }

    private fun drawRackAssets(virtualRacks: List<AssetContainerNode>) {
        for (virtualRack: AssetContainerNode in virtualRacks) {
            for (asset: RackAsset in virtualRack.rack.assets) {
                // An asset whose assetUrl has no matching material is skipped without any error.
                val material = materialServerAssets[asset.assetUrl]
                material?.let { addMaterialToNode(virtualRack, it, asset) }
            }
        }
    }

    private fun addMaterialToNode(
        node: AssetContainerNode,
        material: Material,
        asset: RackAsset
    ) {
        // The box is 1 x unitHeight x 0.7, and its centre is raised by half its height, so its
        // bottom sits at the node origin and the y scale below grows it upward only.
        makeServerModelRenderable(
            Vector3(ASSET_WIDTH, node.height, ASSET_DEPTH),
            Vector3(0.0f, node.height / 2, 0.0f),
            material
        )
            .thenAccept { serverRenderable ->
                val assetNode = addObjectToScene(
                    Node(), serverRenderable,
                    Vector3(
                        0f,
                        getAssetBottomPos(
                            asset,
                            node.height
                        ), 0f
                    ), true,
                    Vector3(1f, asset.rackUnits.toFloat(), 1f)
                )
                node.addChild(assetNode)
            }
    }

    private fun drawRacks(
        groupNode: TransformableNode,
        areaScale: Float,
        floorPlanScaledArea: Vector3
    ): MutableList<AssetContainerNode> {
        val verticalDirection = FloorPlanView.EntityDirection.VERTICAL
        val horizontalDirection = FloorPlanView.EntityDirection.HORIZONTAL
        // Entity models use the plan scale times SCALE_SCALE, so they grow and shrink with the
        // fitted plan.
        val scale = areaScale * SCALE_SCALE
        val virtualRacks: MutableList<AssetContainerNode> = mutableListOf()
        // A null region list yields no entities and an empty rack list.
        floorPlanDto.floorPlanRegions?.forEach { region ->
            val entityDirection = if (region.orientation == "Vertical") verticalDirection else horizontalDirection
            region.floorPlanEntities.forEach { entity ->
                val entityNode = Node()
                // Plan x maps to scene x and plan y maps to scene z, with y fixed at floor level.
                val fpX = getEntityXPos(entity, areaScale, floorPlanScaledArea)
                val fpY = getEntityZPos(entity, areaScale, floorPlanScaledArea)
                val localPositionVector = Vector3(fpX, ZERO_FLOAT, fpY)
                val shouldRotate = entityDirection == verticalDirection
                // An entity whose type matches none of the three branches, or a rack entity
                // without rack data, still gets an empty node added to the group.
                when (entity.type) {
                    ENTITY_TYPE_COOLING -> {
                        // Cooling units are twice as deep along z as the base scale.
                        val coolingScaleVector = Vector3(scale, scale, scale * 2)
                        addObjectToScene(
                            entityNode,
                            coolingUnitModel,
                            localPositionVector,
                            shouldRotate,
                            coolingScaleVector
                        )
                        entityNode.name = entity.name
                    }
                    ENTITY_TYPE_POWER -> {
                        // Power units are doubled on x and z but keep the base height.
                        val baseScale = scale * 2
                        val powerScaleVector = Vector3(baseScale, scale, baseScale)

                        addObjectToScene(
                            entityNode,
                            powerUnitModel,
                            localPositionVector,
                            shouldRotate,
                            powerScaleVector
                        )
                        entityNode.name = entity.name
                    }
                    ENTITY_TYPE_RACK -> {
                        entity.rack?.let { rack ->
                            val rackScaleVector = Vector3(scale, scale, scale)
                            addObjectToScene(
                                entityNode,
                                rackModel,
                                localPositionVector,
                                shouldRotate,
                                rackScaleVector
                            )
                            // Rack nodes are named by rack id, not by entity name.
                            entityNode.name = rack.id.toString()

                            // The collision shape comes from the rack model; if it is not a Box,
                            // this cast throws.
                            val rackCollisionShape = entityNode.collisionShape as Box

                            // This is the height of one rack unit; e.g. a box 2.0 high and a
                            // rack.unitHeight of 40 give 0.05 per unit.
                            val unitHeight = rackCollisionShape.size.y / rack.unitHeight
                            val assetContainerNode =
                                AssetContainerNode(
                                    unitHeight,
                                    rack
                                )

                            // The containers are collected so that drawRackAssets can fill them
                            // after every entity has been placed.
                            virtualRacks.add(assetContainerNode)
                            entityNode.addChild(assetContainerNode)
                        }
                    }
                }
                groupNode.addChild(entityNode)
            }
        }
        return virtualRacks
    }

    /**
     * The asset's bottom is rackPosition units up, defaulting to 1 when the position is null; e.g.
     * position 3 at 0.05 per unit gives 0.15.
     */
    private fun getAssetBottomPos(asset: RackAsset, unitHeight: Float) =
        unitHeight * (asset.rackPosition ?: 1)

    private fun getEntityXPos(
        entity: EntityDto,
        areaScale: Float,
        floorPlanScaledArea: Vector3
    ): Float {
        // This uses the entity's centre, because models are placed by their origin, then subtracts
        // half the scaled plan width so the plan is centred on the anchor; e.g. x 4, width 2,
        // scale 0.2 and a plan 2.0 wide give (5 x 0.2) - 1.0 = 0.
        return ((entity.xPosition + (entity.width * .5f)) * areaScale) - floorPlanScaledArea.x / 2f
    }

    private fun getEntityZPos(
        entity: EntityDto,
        areaScale: Float,
        floorPlanScaledArea: Vector3
    ): Float {
        // This mirrors the x case, using the plan's y position and height against the scaled plan
        // depth along z.
        return ((entity.yPosition + (entity.height * .5f)) * areaScale) - floorPlanScaledArea.z / 2f
    }

    /**
     * Builds a box of the given size centred at position. Each face has four vertices of its own,
     * so every face carries its own normal and UV corners.
     */
    private fun makeServerModelRenderable(
        size: Vector3, position: Vector3, faceMaterial: Material
    ): CompletableFuture<ModelRenderable> {

        // Each corner below is the centre plus or minus half the size on each axis.
        val halfSize = size.scaled(0.5f)

        val leftBottomFrontPosition: Vector3 = Vector3.add(
            position,
            Vector3(-halfSize.x, -halfSize.y, halfSize.z)
        )
        val rightBottomFrontPosition: Vector3 = Vector3.add(
            position,
            Vector3(halfSize.x, -halfSize.y, halfSize.z)
        )
        val rightBottomBackPosition: Vector3 = Vector3.add(
            position,
            Vector3(halfSize.x, -halfSize.y, -halfSize.z)
        )
        val leftBottomBackPosition: Vector3 = Vector3.add(
            position,
            Vector3(-halfSize.x, -halfSize.y, -halfSize.z)
        )
        val leftTopFrontPosition: Vector3 = Vector3.add(
            position,
            Vector3(-halfSize.x, halfSize.y, halfSize.z)
        )
        val rightTopFrontPosition: Vector3 = Vector3.add(
            position,
            Vector3(halfSize.x, halfSize.y, halfSize.z)
        )
        val rightTopBackPosition: Vector3 = Vector3.add(
            position,
            Vector3(halfSize.x, halfSize.y, -halfSize.z)
        )
        val leftTopBackPosition: Vector3 = Vector3.add(
            position,
            Vector3(-halfSize.x, halfSize.y, -halfSize.z)
        )
        val up: Vector3 = Vector3.up()
        val down: Vector3 = Vector3.down()
        val forward: Vector3 = Vector3.forward()
        val back: Vector3 = Vector3.back()
        val left: Vector3 = Vector3.left()
        val right: Vector3 = Vector3.right()
        // UVs span 0 to 1 on each quad, so a material's texture covers a whole face.
        val lowerLeftUv = Vertex.UvCoordinate(0.0f, 0.0f)
        val lowerRightUv = Vertex.UvCoordinate(1.0f, 0.0f)
        val upperLeftUv = Vertex.UvCoordinate(0.0f, 1.0f)
        val upperRightUv = Vertex.UvCoordinate(1.0f, 1.0f)

        // The triangle lists below depend on this index layout: bottom 0-3, left 4-7, front 8-11,
        // back 12-15, right 16-19, top 20-23.
        val vertices =
            listOf( // Bottom.
                Vertex.builder()
                    .setPosition(leftBottomFrontPosition).setNormal(down)
                    .setUvCoordinate(upperLeftUv).build(),
                Vertex.builder()
                    .setPosition(rightBottomFrontPosition).setNormal(down)
                    .setUvCoordinate(upperRightUv).build(),
                Vertex.builder()
                    .setPosition(rightBottomBackPosition).setNormal(down)
                    .setUvCoordinate(lowerRightUv).build(),
                Vertex.builder()
                    .setPosition(leftBottomBackPosition).setNormal(down)
                    .setUvCoordinate(lowerLeftUv).build(),  // Left.
                Vertex.builder()
                    .setPosition(leftTopBackPosition).setNormal(left)
                    .setUvCoordinate(upperLeftUv).build(),
                Vertex.builder()
                    .setPosition(leftTopFrontPosition).setNormal(left)
                    .setUvCoordinate(upperRightUv).build(),
                Vertex.builder()
                    .setPosition(leftBottomFrontPosition).setNormal(left)
                    .setUvCoordinate(lowerRightUv).build(),
                Vertex.builder()
                    .setPosition(leftBottomBackPosition).setNormal(left)
                    .setUvCoordinate(lowerLeftUv).build(),  // Front.
                Vertex.builder()
                    .setPosition(leftTopFrontPosition).setNormal(forward)
                    .setUvCoordinate(upperLeftUv).build(),
                Vertex.builder()
                    .setPosition(rightTopFrontPosition).setNormal(forward)
                    .setUvCoordinate(upperRightUv).build(),
                Vertex.builder()
                    .setPosition(rightBottomFrontPosition).setNormal(forward)
                    .setUvCoordinate(lowerRightUv).build(),
                Vertex.builder()
                    .setPosition(leftBottomFrontPosition).setNormal(forward)
                    .setUvCoordinate(lowerLeftUv).build(),  // Back.
                Vertex.builder()
                    .setPosition(rightTopBackPosition).setNormal(back)
                    .setUvCoordinate(upperLeftUv).build(),
                Vertex.builder()
                    .setPosition(leftTopBackPosition).setNormal(back)
                    .setUvCoordinate(upperRightUv).build(),
                Vertex.builder()
                    .setPosition(leftBottomBackPosition).setNormal(back)
                    .setUvCoordinate(lowerRightUv).build(),
                Vertex.builder()
                    .setPosition(rightBottomBackPosition).setNormal(back)
                    .setUvCoordinate(lowerLeftUv).build(),  // Right.
                Vertex.builder()
                    .setPosition(rightTopFrontPosition).setNormal(right)
                    .setUvCoordinate(upperLeftUv).build(),
                Vertex.builder()
                    .setPosition(rightTopBackPosition).setNormal(right)
                    .setUvCoordinate(upperRightUv).build(),
                Vertex.builder()
                    .setPosition(rightBottomBackPosition).setNormal(right)
                    .setUvCoordinate(lowerRightUv).build(),
                Vertex.builder()
                    .setPosition(rightBottomFrontPosition).setNormal(right)
                    .setUvCoordinate(lowerLeftUv).build(),  // Top.
                Vertex.builder()
                    .setPosition(leftTopBackPosition).setNormal(up).setUvCoordinate(upperLeftUv)
                    .build(),
                Vertex.builder()
                    .setPosition(rightTopBackPosition).setNormal(up).setUvCoordinate(upperRightUv)
                    .build(),
                Vertex.builder()
                    .setPosition(rightTopFrontPosition).setNormal(up).setUvCoordinate(lowerRightUv)
                    .build(),
                Vertex.builder()
                    .setPosition(leftTopFrontPosition).setNormal(up).setUvCoordinate(lowerLeftUv)
                    .build()
            )

        // Indices 4-7 are the quad with the left normal, so the face material covers the box's -x
        // side, upright with its texture top at the box top.
        val faceTriangles =
            listOf(
                7, 5, 4,
                7, 6, 5
            )

        // The bottom and top quads get the side material from assetSide.
        val sideTriangles =
            listOf( // Bottom
                3, 1, 0, 3, 2, 1,
                // Top
                23, 21, 20, 23, 22, 21
            )
        val facesSubmesh =
            RenderableDefinition.Submesh.builder()
                .setTriangleIndices(faceTriangles).setMaterial(faceMaterial).build()
        val sidesSubmesh =
            RenderableDefinition.Submesh.builder()
                .setTriangleIndices(sideTriangles).setMaterial(assetSide).build()
        val renderableDefinition =
            RenderableDefinition.builder().setVertices(vertices)
                .setSubmeshes(listOf(facesSubmesh, sidesSubmesh)).build()

        // This returns the builder's future; the renderable can only be used once the future
        // completes, as addMaterialToNode does with thenAccept.
        return ModelRenderable.builder().setSource(renderableDefinition).build()
    }

    /**
     * Configures the given node in place and returns it. When requested, the rotation is a fixed
     * 90 degrees about the y axis and replaces any earlier rotation; otherwise the node's current
     * rotation is left unchanged.
     */
    private fun addObjectToScene(
        entityNode: Node,
        modelObject: ModelRenderable,
        localPositionVector: Vector3,
        shouldRotate: Boolean,
        scaleVector: Vector3
    ): Node {
        entityNode.renderable = modelObject
        entityNode.localScale = scaleVector
        entityNode.localPosition = localPositionVector
        if (shouldRotate) {
            entityNode.localRotation = Quaternion.axisAngle(Vector3(0f, 1f, 0f), 90f)
        }
        return entityNode
    }

    /**
     * An inner node of a rack that holds its assets; height is the size of one rack unit, not the
     * rack's full height.
     */
    class AssetContainerNode(val height: Float, val rack: RackDto) : Node() {

        companion object {
            private const val RACK_EDGE = 0.025f
        }

        /**
         * This runs at construction, when the position is zero and the scale is one, so the node
         * ends up raised by 0.025 with a y scale of 0.95. Asset positions inside it are therefore
         * offset by 0.025 and compressed by that factor.
         */
        init {
            localPosition = Vector3(
                localPosition.x,
                localPosition.y + RACK_EDGE,
                localPosition.z
            )
            localScale = Vector3(
                localScale.x,
                localScale.y - (RACK_EDGE * 2),
                localScale.z
            )
        }
    }

    companion object {
        /**
         * These are matched exactly against EntityDto.type in drawRacks.
         */
        private const val ENTITY_TYPE_RACK = "rack"
        private const val ENTITY_TYPE_COOLING = "cooling"
        private const val ENTITY_TYPE_POWER = "power"

        private const val ZERO_FLOAT = 0.0f
        /**
         * A fixed multiplier from the plan scale to the model scale for every entity model.
         */
        private const val SCALE_SCALE = 30.0f
        private const val SCENE_FLOOR = 0.0f

        // Asset model
        private const val BOTTOM_FACE = 0
        private const val FRONT_FACE = 1 * 4
        private const val TOP_FACE = 5 * 4
        /**
         * Width and depth of each asset box before the 90-degree rotation.
         */
        private const val ASSET_WIDTH = 1f
        private const val ASSET_DEPTH = 0.7f

    }
}
