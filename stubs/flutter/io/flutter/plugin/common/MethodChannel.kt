/**
 * Stand-in for Flutter's MethodChannel (not served here): a named channel on an engine's
 * [BinaryMessenger]; calls from Dart reach the handler set here, and calls to Dart are kept by the
 * messenger for a test to read and answer.
 */
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    /** Replaces this channel's handler; null removes it. */
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setHandler(name, handler)
    }

    /** Calls [method] on the Dart side; its answer, if any, comes back through [callback]. */
    fun invokeMethod(method: String, arguments: Any?, callback: Result? = null) {
        messenger.send(name, MethodCall(method, arguments), callback)
    }

    /** Answers one method call, once. */
    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }
}
