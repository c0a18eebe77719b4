/** Stand-in for Flutter's MethodCall (not served here): a method name and its arguments, as the standard codec decodes them. */
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?) {

    override fun toString() = "MethodCall($method, $arguments)"
}
