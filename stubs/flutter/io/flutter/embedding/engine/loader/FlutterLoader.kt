/** Stand-in for the Flutter embedding's FlutterLoader (not served here): there is no Dart bundle, only its path. */
package io.flutter.embedding.engine.loader

class FlutterLoader {

    /** The path the app's Dart bundle would be found under in the assets. */
    fun findAppBundlePath(): String = "flutter_assets"
}
