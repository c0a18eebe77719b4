/**
 * Stand-in for Sceneform 1.x `rendering.Vertex` (not served here): holds a position, a normal and a
 * UV coordinate.
 */
package com.google.ar.sceneform.rendering

import com.google.ar.sceneform.math.Vector3

/**
 * Builds and holds a mesh vertex: its position, normal and UV coordinate only, where Sceneform's
 * Vertex also takes a tangent and a colour.
 */
class Vertex private constructor(val position: Vector3, val normal: Vector3?, val uvCoordinate: UvCoordinate?) {

    class UvCoordinate(val x: Float, val y: Float)

    class Builder {
        private var position = Vector3()
        private var normal: Vector3? = null
        private var uvCoordinate: UvCoordinate? = null

        fun setPosition(position: Vector3): Builder = apply { this.position = position }

        fun setNormal(normal: Vector3): Builder = apply { this.normal = normal }

        fun setUvCoordinate(uvCoordinate: UvCoordinate): Builder = apply { this.uvCoordinate = uvCoordinate }

        fun build() = Vertex(position, normal, uvCoordinate)
    }

    companion object {
        fun builder() = Builder()
    }
}
