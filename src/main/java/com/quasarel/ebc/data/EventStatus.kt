/*
 * Event lifecycle states, each carrying the lowercase string sent as a status filter.
 */
package com.quasarel.ebc.data

enum class EventStatus(val value: String) {
    INITIALIZED("initialized"),
    DRAFT("draft"),
    REQUESTED("requested"),
    PLANNING("planning"),
    POSTPONED("postponed"),
    CANCELLED("cancelled"),
    PUBLISHED("published")
}
