/**
 * Stand-in for Sceneform 1.x `rendering.RenderableDefinition` (not served here): holds the vertices
 * and submeshes of a mesh built in code.
 */
package com.google.ar.sceneform.rendering

class RenderableDefinition private constructor(val vertices: List<Vertex>, val submeshes: List<Submesh>) {

    /** Triangles (three indices into the vertices each) drawn with one material. */
    class Submesh private constructor(val triangleIndices: List<Int>, val material: Material?) {

        class Builder {
            private var triangleIndices: List<Int> = emptyList()
            private var material: Material? = null

            fun setTriangleIndices(triangleIndices: List<Int>): Builder = apply { this.triangleIndices = triangleIndices }

            fun setMaterial(material: Material): Builder = apply { this.material = material }

            fun build() = Submesh(triangleIndices, material)
        }

        companion object {
            fun builder() = Builder()
        }
    }

    class Builder {
        private var vertices: List<Vertex> = emptyList()
        private var submeshes: List<Submesh> = emptyList()

        fun setVertices(vertices: List<Vertex>): Builder = apply { this.vertices = vertices }

        fun setSubmeshes(submeshes: List<Submesh>): Builder = apply { this.submeshes = submeshes }

        fun build() = RenderableDefinition(vertices, submeshes)
    }

    companion object {
        fun builder() = Builder()
    }
}
