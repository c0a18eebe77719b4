/**
 * Stand-in for Firebase Crashlytics (not served here): sends nothing; it logs each call with
 * android.util.Log and keeps what it was given, in call order, for a test to read.
 */
package com.google.firebase.crashlytics

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseCrashlytics private constructor() {

    private val loggedMessages = CopyOnWriteArrayList<String>()
    private val recordedExceptions = CopyOnWriteArrayList<Throwable>()

    val logs: List<String> get() = loggedMessages

    val exceptions: List<Throwable> get() = recordedExceptions

    fun log(message: String) {
        Log.d(TAG, message)
        loggedMessages.add(message)
    }

    fun recordException(throwable: Throwable) {
        Log.w(TAG, "recordException", throwable)
        recordedExceptions.add(throwable)
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"

        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
