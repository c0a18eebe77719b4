/*
 * Holds one shared FlutterEngineManager; reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
package com.quasarel.ebc.flutter

object FlutterEngineManagerFactory {

    lateinit var flutterEngineManager: FlutterEngineManager
}
