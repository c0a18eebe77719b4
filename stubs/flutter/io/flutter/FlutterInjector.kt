/** Stand-in for the Flutter embedding's FlutterInjector (not served here): hands out the one loader. */
package io.flutter

import io.flutter.embedding.engine.loader.FlutterLoader

class FlutterInjector private constructor() {

    private val flutterLoader = FlutterLoader()

    fun flutterLoader(): FlutterLoader = flutterLoader

    companion object {
        private val instance = FlutterInjector()

        @JvmStatic
        fun instance(): FlutterInjector = instance
    }
}
