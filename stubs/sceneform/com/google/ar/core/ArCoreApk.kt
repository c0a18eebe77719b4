/**
 * Stand-in for ARCore `ArCoreApk` (not served here): answers as a device without ARCore unless
 * [availability] is set (tests set it).
 */
package com.google.ar.core

import android.content.Context

class ArCoreApk private constructor() {

    enum class Availability(val isTransient: Boolean, val isSupported: Boolean) {
        UNKNOWN_CHECKING(true, false),
        UNSUPPORTED_DEVICE_NOT_CAPABLE(false, false),
        SUPPORTED_INSTALLED(false, true)
    }

    var availability = Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE

    fun checkAvailability(context: Context): Availability = availability

    companion object {
        private val instance = ArCoreApk()

        fun getInstance() = instance
    }
}
