/**
 * Stand-in for Sceneform 1.x `Node` (not served here): a scene graph node keeping its parent and
 * children, local transform, name, renderable and collision shape. Nothing is drawn.
 */
package com.google.ar.sceneform

import com.google.ar.sceneform.collision.CollisionShape
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.ModelRenderable

open class Node : NodeParent() {

    var parent: NodeParent? = null
        private set

    var name: String? = null
    var localPosition = Vector3()
    var localScale = Vector3(1f, 1f, 1f)
    var localRotation = Quaternion()
    var collisionShape: CollisionShape? = null

    /** Setting a renderable gives the node the renderable's collision shape. */
    var renderable: ModelRenderable? = null
        set(value) {
            field = value
            collisionShape = value?.collisionShape
        }

    /** Moves this node from its parent, if any, to [parent] (null detaches it). */
    fun setParent(parent: NodeParent?) {
        if (parent === this.parent) return
        this.parent?.childList?.remove(this)
        this.parent = parent
        parent?.childList?.add(this)
    }
}
