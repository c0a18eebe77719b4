/**
 * Stand-in for the Flutter embedding's FlutterEngine (not served here): no Dart runs; it holds the
 * Dart executor (whose messenger carries the method channels) and the attached plugins.
 */
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.PluginRegistry

class FlutterEngine(context: Context) {

    // Named apart from its getter so that getDartExecutor() can be called as on the Java class.
    @get:JvmName("dartExecutorProperty")
    val dartExecutor = DartExecutor()

    val plugins = PluginRegistry(context.applicationContext)

    fun getDartExecutor(): DartExecutor = dartExecutor

    /** Detaches the plugins; the engine is not to be used afterwards. */
    fun destroy() {
        plugins.removeAll()
    }
}
