/*
 * Produces asynchronous Sceneform resources for the AR server room. The model methods load
 * packaged .sfb files through a relative Uri, in white and dark variants of racks, cooling units
 * and power units. The texture methods fill a 1×1 bitmap with one app colour. Each call starts a
 * new load and returns a CompletableFuture, so callers must wait for completion before using the
 * renderable or texture, and combine futures themselves if several are needed together.
 */
package com.quasarel.ebc.atclabs.exploretheatc.ar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.core.content.ContextCompat
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.rendering.Texture
import com.quasarel.ebc.R
import java.util.concurrent.CompletableFuture

class ArModelFactory(private val context: Context) {

    /**
     * The Uri is relative, so the file is resolved against the app's packaged assets through the
     * context.
     */
    fun createWhiteRackModel(): CompletableFuture<ModelRenderable> {
        return ModelRenderable
                .builder()
                .setSource(context, Uri.parse("server_rack_white.sfb"))
                .build()
    }

    fun createBlackRackModel(): CompletableFuture<ModelRenderable> {
        return ModelRenderable
                .builder()
                .setSource(context, Uri.parse("server_rack_v1.sfb"))
                .build()
    }

    fun createFloorTexture(): CompletableFuture<Texture> {
        // With a single pixel, every texture coordinate samples the same colour, which gives flat
        // shading. ARGB_8888 keeps the colour's alpha channel.
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(ContextCompat.getColor(context, R.color.cloudy_blue_transparent_50))

        return Texture
                .builder()
                .setSource(bitmap)
                .build()
    }

    /**
     * Built the same way as the floor texture, but opaque black for the top and bottom faces of
     * assets.
     */
    fun createAssetTopBottomTexture(): CompletableFuture<Texture> {
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(ContextCompat.getColor(context, R.color.black))

        return Texture
                .builder()
                .setSource(bitmap)
                .build()
    }

    fun createCoolingUnitModel(): CompletableFuture<ModelRenderable> {
        return ModelRenderable
                .builder()
                .setSource(context, Uri.parse("rack_cooling.sfb"))
                .build()
    }

    fun createPowerUnitModel(): CompletableFuture<ModelRenderable> {
        return ModelRenderable
                .builder()
                .setSource(context, Uri.parse("rack_power.sfb"))
                .build()
    }

    fun createWhiteCoolingUnitModel(): CompletableFuture<ModelRenderable> {
        return ModelRenderable
                .builder()
                .setSource(context, Uri.parse("rack_cooling_white.sfb"))
                .build()
    }

    fun createWhitePowerUnitModel(): CompletableFuture<ModelRenderable> {
        return ModelRenderable
                .builder()
                .setSource(context, Uri.parse("rack_power_white.sfb"))
                .build()
    }

}
