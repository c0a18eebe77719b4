/** Stand-in for the Flutter embedding's FlutterEngineCache (not served here): the process's engines by id. */
package io.flutter.embedding.engine

class FlutterEngineCache private constructor() {

    private val engines = HashMap<String, FlutterEngine>()

    @Synchronized
    fun get(engineId: String): FlutterEngine? = engines[engineId]

    @Synchronized
    fun put(engineId: String, engine: FlutterEngine) {
        engines[engineId] = engine
    }

    @Synchronized
    fun remove(engineId: String) {
        engines.remove(engineId)
    }

    companion object {
        private val instance = FlutterEngineCache()

        @JvmStatic
        fun getInstance(): FlutterEngineCache = instance
    }
}
