/**
 * Stand-in for Sceneform 1.x `rendering.ShapeFactory` (not served here): shapes held as their size,
 * centre and material.
 */
package com.google.ar.sceneform.rendering

import com.google.ar.sceneform.collision.Box
import com.google.ar.sceneform.math.Vector3

object ShapeFactory {

    fun makeCube(size: Vector3, center: Vector3, material: Material): ModelRenderable =
        ModelRenderable(null, null, material, Box(size, center))
}
