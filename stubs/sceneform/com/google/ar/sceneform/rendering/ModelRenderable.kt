/**
 * Stand-in for Sceneform 1.x `rendering.ModelRenderable` (not served here): holds the model file,
 * mesh or cube it was made from, and the collision box a node takes from it. Nothing is drawn.
 */
package com.google.ar.sceneform.rendering

import android.content.Context
import android.net.Uri
import com.google.ar.sceneform.collision.Box
import com.google.ar.sceneform.collision.CollisionShape
import com.google.ar.sceneform.math.Vector3
import java.io.IOException
import java.util.concurrent.CompletableFuture

class ModelRenderable internal constructor(
    val source: Uri?,
    val definition: RenderableDefinition?,
    val material: Material?,
    val collisionShape: CollisionShape?
) {

    class Builder {
        private var context: Context? = null
        private var source: Uri? = null
        private var definition: RenderableDefinition? = null

        /** A relative [source] names a file in the app's assets. */
        fun setSource(context: Context, source: Uri): Builder = apply {
            this.context = context
            this.source = source
        }

        fun setSource(definition: RenderableDefinition): Builder = apply { this.definition = definition }

        /**
         * Completes at once; exceptionally if the model file can't be opened. The renderer can't
         * read a model file's geometry, so a file model's collision box is one unit on each side.
         */
        fun build(): CompletableFuture<ModelRenderable> {
            val future = CompletableFuture<ModelRenderable>()
            try {
                source?.let { context!!.assets.open(it.toString()).close() }
                val box = definition?.let { boundsOf(it.vertices) } ?: Box(Vector3(1f, 1f, 1f))
                future.complete(ModelRenderable(source, definition, null, box))
            } catch (e: IOException) {
                future.completeExceptionally(e)
            }
            return future
        }

        private fun boundsOf(vertices: List<Vertex>): Box {
            val min = Vector3(vertices.minOf { it.position.x }, vertices.minOf { it.position.y }, vertices.minOf { it.position.z })
            val max = Vector3(vertices.maxOf { it.position.x }, vertices.maxOf { it.position.y }, vertices.maxOf { it.position.z })
            return Box(Vector3.add(max, min.scaled(-1f)), Vector3.add(max, min).scaled(0.5f))
        }
    }

    companion object {
        fun builder() = Builder()
    }
}
