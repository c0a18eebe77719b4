/**
 * Stand-in for ARCore `Session` (not served here): holds what it tracks; nothing is detected by
 * itself, tests add planes to [trackables].
 */
package com.google.ar.core

class Session {

    val trackables = mutableListOf<Trackable>()

    fun <T : Trackable> getAllTrackables(filterType: Class<T>): Collection<T> =
        trackables.filterIsInstance(filterType)
}
