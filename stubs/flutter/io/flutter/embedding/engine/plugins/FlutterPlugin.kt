/** Stand-in for the Flutter embedding's FlutterPlugin (not served here): attached to an engine by its plugin registry. */
package io.flutter.embedding.engine.plugins

import android.content.Context

interface FlutterPlugin {

    fun onAttachedToEngine(binding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    /** What a plugin is given when it is attached. */
    class FlutterPluginBinding(val applicationContext: Context)
}
