/**
 * Stand-in for Sceneform 1.x ux `SelectionVisualizer` (not served here): keeps which nodes show the
 * selection ring.
 */
package com.google.ar.sceneform.ux

class SelectionVisualizer {

    private val visualized = mutableSetOf<TransformableNode>()

    val nodesWithSelectionVisual: Set<TransformableNode> get() = visualized

    fun applySelectionVisual(node: TransformableNode) {
        visualized.add(node)
    }

    fun removeSelectionVisual(node: TransformableNode) {
        visualized.remove(node)
    }
}
