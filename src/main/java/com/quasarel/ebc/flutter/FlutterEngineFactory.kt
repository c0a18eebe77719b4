/*
 * Creates a fresh FlutterEngine per call, and FlutterEngineManager can be given a different
 * builder.
 */
package com.quasarel.ebc.flutter

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine

// Simple Engine Factory
class FlutterEngineFactory{
    fun build(context: Context):FlutterEngine = FlutterEngine(context)
}
