/**
 * Stand-in for Sceneform 1.x `Scene` (not served here): the root of the node tree and its frame
 * update listeners. No frames run by themselves: [dispatchUpdate] runs one.
 */
package com.google.ar.sceneform

class Scene : NodeParent() {

    fun interface OnUpdateListener {
        fun onUpdate()
    }

    private val updateListeners = mutableListOf<OnUpdateListener>()

    val onUpdateListeners: List<OnUpdateListener> get() = updateListeners

    fun addOnUpdateListener(onUpdateListener: OnUpdateListener) {
        updateListeners.add(onUpdateListener)
    }

    fun removeOnUpdateListener(onUpdateListener: OnUpdateListener) {
        updateListeners.remove(onUpdateListener)
    }

    /** For tests: one frame, calling every update listener as the renderer does each frame. */
    fun dispatchUpdate() {
        updateListeners.toList().forEach { it.onUpdate() }
    }
}
