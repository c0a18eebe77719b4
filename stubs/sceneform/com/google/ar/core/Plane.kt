/**
 * Stand-in for ARCore `Plane` (not served here): a detected surface, its type and its extents in metres.
 */
package com.google.ar.core

class Plane(val type: Type, val extentX: Float, val extentZ: Float) : Trackable {

    enum class Type {
        HORIZONTAL_UPWARD_FACING,
        HORIZONTAL_DOWNWARD_FACING,
        VERTICAL
    }
}
