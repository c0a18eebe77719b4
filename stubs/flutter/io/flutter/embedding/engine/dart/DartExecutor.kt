/**
 * Stand-in for the Flutter embedding's DartExecutor (not served here): no Dart runs; it keeps the
 * entrypoint it was asked to run and the engine's [BinaryMessenger], through which a test plays
 * the Dart side of the channels.
 */
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {

    val binaryMessenger = BinaryMessenger()

    /** The entrypoint run by [executeDartEntrypoint]; null until then. */
    var entrypoint: DartEntrypoint? = null
        private set

    /** Runs the entrypoint once; later calls are ignored, as an engine runs Dart only once. */
    fun executeDartEntrypoint(dartEntrypoint: DartEntrypoint) {
        if (entrypoint == null) {
            entrypoint = dartEntrypoint
        }
    }

    /** A top-level Dart function in a library of the app bundle. */
    data class DartEntrypoint(
        val pathToBundle: String,
        val dartEntrypointLibrary: String?,
        val dartEntrypointFunctionName: String
    )
}
