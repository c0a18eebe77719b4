/**
 * Stand-in for Sceneform 1.x ux `TransformableNode` (not served here): a node the user may move
 * and scale, selectable in its transformation system.
 */
package com.google.ar.sceneform.ux

import com.google.ar.sceneform.Node

class TransformableNode(val transformationSystem: TransformationSystem) : Node() {

    val scaleController = ScaleController()

    fun select(): Boolean {
        transformationSystem.selectNode(this)
        return true
    }
}
