/**
 * Stand-in for Sceneform 1.x `collision.Box` (not served here): an axis-aligned box shape.
 */
package com.google.ar.sceneform.collision

import com.google.ar.sceneform.math.Vector3

class Box(val size: Vector3, val center: Vector3 = Vector3()) : CollisionShape()
