/**
 * Stand-in for Sceneform 1.x ux `TransformationSystem` (not served here): the selected node and its
 * selection visualizer. No gestures arrive.
 */
package com.google.ar.sceneform.ux

class TransformationSystem(val selectionVisualizer: SelectionVisualizer) {

    var selectedNode: TransformableNode? = null
        private set

    internal fun selectNode(node: TransformableNode) {
        selectedNode?.let { selectionVisualizer.removeSelectionVisual(it) }
        selectedNode = node
        selectionVisualizer.applySelectionVisual(node)
    }
}
