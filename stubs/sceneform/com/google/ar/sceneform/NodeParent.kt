/**
 * Stand-in for Sceneform 1.x `NodeParent` (not served here): what holds child nodes, a scene or a node.
 */
package com.google.ar.sceneform

abstract class NodeParent {

    internal val childList = mutableListOf<Node>()

    val children: List<Node> get() = childList

    fun addChild(child: Node) {
        child.setParent(this)
    }
}
