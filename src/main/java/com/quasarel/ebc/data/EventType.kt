/*
 * Event kinds, each mapped to its lowercase string value.
 */
package com.quasarel.ebc.data

enum class EventType(val value: String) {
    EBC("ebc"),
    TEMPLATE("template"),
    UNKNOWN("unknown")
}
