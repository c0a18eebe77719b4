/**
 * Stand-in for the GeneratedPluginRegistrant that the Flutter tool generates (not served here):
 * the Dart module brings no plugins, so there is nothing to register.
 */
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {

    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
    }
}
