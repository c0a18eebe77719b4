/**
 * Stand-in for Sceneform 1.x `rendering.MaterialFactory` (not served here): materials made at once
 * from a texture.
 */
package com.google.ar.sceneform.rendering

import android.content.Context
import java.util.concurrent.CompletableFuture

object MaterialFactory {

    fun makeOpaqueWithTexture(context: Context, texture: Texture): CompletableFuture<Material> =
        CompletableFuture.completedFuture(Material(texture, false))

    fun makeTransparentWithTexture(context: Context, texture: Texture): CompletableFuture<Material> =
        CompletableFuture.completedFuture(Material(texture, true))
}
