/**
 * Stand-in for Sceneform 1.x ux `ScaleController` (not served here): the scale range pinching allows.
 */
package com.google.ar.sceneform.ux

class ScaleController {
    var minScale = 0.75f
    var maxScale = 1.75f
}
