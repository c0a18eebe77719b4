/**
 * Stand-in for Sceneform 1.x `rendering.Material` (not served here): holds its texture, whether it
 * is transparent, and the float parameters set on it.
 */
package com.google.ar.sceneform.rendering

class Material internal constructor(val texture: Texture, val isTransparent: Boolean) {

    val floats = mutableMapOf<String, Float>()

    fun setFloat(name: String, x: Float) {
        floats[name] = x
    }
}
