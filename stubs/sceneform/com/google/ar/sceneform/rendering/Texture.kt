/**
 * Stand-in for Sceneform 1.x `rendering.Texture` (not served here): holds the bitmap it was built from.
 */
package com.google.ar.sceneform.rendering

import android.graphics.Bitmap
import java.util.concurrent.CompletableFuture

class Texture private constructor(val bitmap: Bitmap) {

    class Builder {
        private lateinit var bitmap: Bitmap

        fun setSource(bitmap: Bitmap): Builder = apply { this.bitmap = bitmap }

        fun build(): CompletableFuture<Texture> = CompletableFuture.completedFuture(Texture(bitmap))
    }

    companion object {
        fun builder() = Builder()
    }
}
