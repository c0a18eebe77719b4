package com.quasarel.ebc.flutter

import io.flutter.FlutterInjector
import io.flutter.embedding.engine.dart.DartExecutor

// Builds the Dart entrypoint for the given function name in the app bundle's main.dart.
class DartExecuterWrapper() {
    /**
     * entryPointName must name a top-level function in that main.dart, e.g. "embedded" from
     * FlutterEngineManager.
     */
    fun dartEntrypoint(entryPointName: String) =
        DartExecutor.DartEntrypoint(
            FlutterInjector.instance().flutterLoader().findAppBundlePath(),
            "package:atc_flutter/main.dart",
            entryPointName
        )


}
