/*
 * Builds a MethodChannel with the given name on an engine's Dart executor messenger, behind an
 * instance method that can be injected.
 */
package com.quasarel.ebc.flutter

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MethodChannelFactory {
    fun build(engine: FlutterEngine, name: String): MethodChannel {
        return MethodChannel(engine.dartExecutor.binaryMessenger, name)
    }
}
