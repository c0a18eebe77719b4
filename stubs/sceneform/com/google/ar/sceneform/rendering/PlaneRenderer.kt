/**
 * Stand-in for Sceneform 1.x `rendering.PlaneRenderer` (not served here): only whether planes are drawn.
 */
package com.google.ar.sceneform.rendering

class PlaneRenderer {
    var isEnabled = true
}
