/**
 * Stand-in for the Flutter embedding's PluginRegistry (not served here): the plugins attached to
 * one engine, one per plugin class; adding a second plugin of a class already added does nothing.
 */
package io.flutter.embedding.engine.plugins

import android.content.Context
import android.util.Log

class PluginRegistry(applicationContext: Context) {

    private val binding = FlutterPlugin.FlutterPluginBinding(applicationContext)

    private val plugins = LinkedHashMap<Class<*>, FlutterPlugin>()

    fun add(plugin: FlutterPlugin) {
        if (plugins.containsKey(plugin.javaClass)) {
            Log.w(TAG, "${plugin.javaClass.name} is already attached to this engine; not added again")
            return
        }
        plugins[plugin.javaClass] = plugin
        plugin.onAttachedToEngine(binding)
    }

    /** Detaches the plugin of this class, if one is attached. */
    fun remove(pluginClass: Class<out FlutterPlugin>) {
        plugins.remove(pluginClass)?.onDetachedFromEngine(binding)
    }

    /** Detaches every plugin; the engine calls it when destroyed. */
    internal fun removeAll() {
        val detached = plugins.values.toList()
        plugins.clear()
        detached.forEach { it.onDetachedFromEngine(binding) }
    }

    companion object {
        private const val TAG = "PluginRegistry"
    }
}
