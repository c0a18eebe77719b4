/**
 * Stand-in for the Flutter embedding's FlutterFragmentActivity (not served here): shows no Flutter
 * view; on create it takes the cached engine named by [getCachedEngineId] (or makes one when no id
 * is given) and hands it to [configureFlutterEngine]; on destroy it destroys the engine only when
 * [shouldDestroyEngineWithHost] says so.
 */
package io.flutter.embedding.android

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache

open class FlutterFragmentActivity : FragmentActivity() {

    private var flutterEngine: FlutterEngine? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val cachedEngineId = getCachedEngineId()
        val engine = if (cachedEngineId != null) {
            FlutterEngineCache.getInstance().get(cachedEngineId)
                ?: throw IllegalStateException("The requested cached FlutterEngine '$cachedEngineId' is not in the FlutterEngineCache")
        } else {
            FlutterEngine(this)
        }
        flutterEngine = engine
        configureFlutterEngine(engine)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (shouldDestroyEngineWithHost()) {
            flutterEngine?.destroy()
        }
        flutterEngine = null
    }

    /** Id of an engine in [FlutterEngineCache] to use instead of making one; null makes one. */
    open fun getCachedEngineId(): String? = null

    /** By default an engine made for this activity is destroyed with it, and a cached one is not. */
    open fun shouldDestroyEngineWithHost(): Boolean = getCachedEngineId() == null

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    }
}
