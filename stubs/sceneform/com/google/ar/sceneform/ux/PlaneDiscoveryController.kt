/**
 * Stand-in for Sceneform 1.x ux `PlaneDiscoveryController` (not served here): whether the "move
 * your phone" hint shows.
 */
package com.google.ar.sceneform.ux

class PlaneDiscoveryController {

    var isShowing = true
        private set

    fun show() {
        isShowing = true
    }

    fun hide() {
        isShowing = false
    }
}
