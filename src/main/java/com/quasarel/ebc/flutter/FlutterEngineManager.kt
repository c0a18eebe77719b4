/*
 * Creates, caches and tears down a single FlutterEngine held under the "tabBar" key in the
 * process-wide FlutterEngineCache. createFlutterEngines reuses a cached engine if one exists;
 * otherwise it builds one, starts the "embedded" Dart entrypoint, caches it, and then registers
 * plugins and the config and auth channel handlers. removeFlutterEngines destroys and evicts the
 * engine, so the next create call builds a new one.
 */
package com.quasarel.ebc.flutter

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache

class FlutterEngineManager(private val flutterEngineFactory: FlutterEngineFactory = FlutterEngineFactory(),
private val methodChannelFactory: MethodChannelFactory = MethodChannelFactory(),
private val generatedPluginRegistrantWrapper: GeneratedPluginRegistrantWrapper = GeneratedPluginRegistrantWrapper(),
private val dartExecutorWrapper: DartExecuterWrapper = DartExecuterWrapper()) {

    val tabBarEngineId = "tabBar"

    fun removeFlutterEngines() {
        // With nothing cached, get returns null and destroy is skipped; evicting afterwards keeps
        // a destroyed engine from being handed out again.
        FlutterEngineCache.getInstance().get(tabBarEngineId)?.destroy()
        FlutterEngineCache.getInstance().remove(tabBarEngineId)
    }

    fun createFlutterEngines(context: Context) : FlutterEngine  {
        var cachedEngine = getCachedEngine()
        // Only a newly built engine is configured; a cached engine already has its handlers, so
        // they are not registered a second time.
        if(cachedEngine == null) {
            cachedEngine = flutterEngineFactory.build(context)
            cachedEngine.dartExecutor.executeDartEntrypoint(
                dartExecutorWrapper.dartEntrypoint("embedded")
            )
            FlutterEngineCache
                .getInstance()
                .put(tabBarEngineId, cachedEngine)
            configureStandardMethodChannels(cachedEngine)
        }
        return cachedEngine
    }

    /**
     * Returns null when nothing is cached under the key, including after removeFlutterEngines.
     */
    fun getCachedEngine() = FlutterEngineCache.getInstance().get(tabBarEngineId)

    private fun configureStandardMethodChannels(engine: FlutterEngine) {
        val configMethodChannel =
            methodChannelFactory.build(
                engine,
                "com.quasarel.atc_connect/config"
            )

        val authMethodChannel =
            methodChannelFactory.build(
                engine,
                "com.quasarel.atc_connect/auth"
            )

        // Standard boilerplate GeneratedPluginRegistrant
        generatedPluginRegistrantWrapper.registerWith(engine)

        configMethodChannel
            .setMethodCallHandler(
                AppConfigMethodChannelHandlerImpl()
            )

        authMethodChannel
            .setMethodCallHandler(
                AuthenticationMethodChannelHandlerImpl()
            )

    }
}
