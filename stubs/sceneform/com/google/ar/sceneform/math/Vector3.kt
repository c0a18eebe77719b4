/**
 * Stand-in for Sceneform 1.x `math.Vector3` (not served here): a 3D vector that computes for real.
 */
package com.google.ar.sceneform.math

data class Vector3(var x: Float, var y: Float, var z: Float) {

    constructor() : this(0f, 0f, 0f)

    fun scaled(a: Float): Vector3 = Vector3(x * a, y * a, z * a)

    companion object {
        fun add(lhs: Vector3, rhs: Vector3): Vector3 = Vector3(lhs.x + rhs.x, lhs.y + rhs.y, lhs.z + rhs.z)

        fun up() = Vector3(0f, 1f, 0f)
        fun down() = Vector3(0f, -1f, 0f)
        /** Sceneform looks down -Z. */
        fun forward() = Vector3(0f, 0f, -1f)
        fun back() = Vector3(0f, 0f, 1f)
        fun left() = Vector3(-1f, 0f, 0f)
        fun right() = Vector3(1f, 0f, 0f)
    }
}
