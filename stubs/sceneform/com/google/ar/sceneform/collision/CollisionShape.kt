/**
 * Stand-in for Sceneform 1.x `collision.CollisionShape` (not served here): the type a node's
 * collision shape has.
 */
package com.google.ar.sceneform.collision

abstract class CollisionShape
