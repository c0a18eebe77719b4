/**
 * Stand-in for Sceneform 1.x `math.Quaternion` (not served here): a rotation that computes for real.
 */
package com.google.ar.sceneform.math

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

data class Quaternion(var x: Float, var y: Float, var z: Float, var w: Float) {

    /** The identity rotation. */
    constructor() : this(0f, 0f, 0f, 1f)

    companion object {
        /** Rotation of [degrees] about [axis] (which need not be of unit length). */
        fun axisAngle(axis: Vector3, degrees: Float): Quaternion {
            val length = sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z)
            val halfAngle = Math.toRadians(degrees.toDouble()).toFloat() / 2f
            val s = sin(halfAngle) / length
            return Quaternion(axis.x * s, axis.y * s, axis.z * s, cos(halfAngle))
        }
    }
}
