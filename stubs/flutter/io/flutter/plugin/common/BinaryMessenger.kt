/**
 * Stand-in for Flutter's BinaryMessenger (not served here), one per engine, with no Dart behind
 * it: a test plays the Dart side. [deliver] hands a call to the handler the native code set on a
 * channel and returns the [Reply] it answers into; [invoked] lists the calls the native code made
 * to Dart, each with the callback (if it passed one) through which the test can answer.
 * Arguments pass as given: a test gives them in the types the standard codec decodes to
 * (HashMap, ArrayList, Int for a Dart int that fits in 32 bits, Long, Double, String, Boolean).
 */
package io.flutter.plugin.common

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BinaryMessenger {

    private val handlers = ConcurrentHashMap<String, MethodChannel.MethodCallHandler>()

    private val invokedCalls = CopyOnWriteArrayList<Invocation>()

    /** The calls the native side made to Dart, oldest first. */
    val invoked: List<Invocation>
        get() = invokedCalls

    internal fun setHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    internal fun send(channel: String, call: MethodCall, callback: MethodChannel.Result?) {
        invokedCalls.add(Invocation(channel, call.method, call.arguments, callback))
    }

    /**
     * Delivers [call] from Dart on [channel]. With no handler on the channel the reply is
     * [Answer.NotImplemented], as Dart sees a missing plugin; an exception thrown by the handler
     * becomes an [Answer.Error] with code "error", as the engine reports it to Dart.
     */
    fun deliver(channel: String, call: MethodCall): Reply {
        val reply = Reply()
        val handler = handlers[channel]
        if (handler == null) {
            reply.notImplemented()
            return reply
        }
        try {
            handler.onMethodCall(call, reply)
        } catch (e: RuntimeException) {
            Log.e(TAG, "Failed to handle method call $call on $channel", e)
            reply.error("error", e.message, Log.getStackTraceString(e))
        }
        return reply
    }

    /** One call from the native side to Dart. */
    data class Invocation(
        val channel: String,
        val method: String,
        val arguments: Any?,
        val callback: MethodChannel.Result?
    )

    /** What Dart receives for a delivered call: [answer] stays null until the handler answers, which it may do later. */
    class Reply : MethodChannel.Result {
        @Volatile
        var answer: Answer? = null
            private set

        override fun success(result: Any?) = submit(Answer.Success(result))

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            submit(Answer.Error(errorCode, errorMessage, errorDetails))

        override fun notImplemented() = submit(Answer.NotImplemented)

        @Synchronized
        private fun submit(given: Answer) {
            check(answer == null) { "Reply already submitted: $answer, then $given" }
            answer = given
        }
    }

    sealed class Answer {
        data class Success(val value: Any?) : Answer()
        data class Error(val code: String, val message: String?, val details: Any?) : Answer()
        object NotImplemented : Answer() {
            override fun toString() = "NotImplemented"
        }
    }

    companion object {
        private const val TAG = "BinaryMessenger"
    }
}
