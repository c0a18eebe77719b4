/**
 * Stand-in for ARCore `HitResult` (not served here): where a tap met a plane.
 */
package com.google.ar.core

class HitResult {

    fun createAnchor() = Anchor()
}
