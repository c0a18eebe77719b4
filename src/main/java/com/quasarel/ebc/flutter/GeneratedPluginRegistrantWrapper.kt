/*
 * Registers every generated Flutter plugin on an engine through an instance method instead of the
 * registrant's static call.
 */
package com.quasarel.ebc.flutter

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

class GeneratedPluginRegistrantWrapper {
    fun registerWith(engine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(engine)
    }
}
