package com.quasarel.ebc.data

/**
 * Name of the Room table that holds the ids of the events the user has seen.
 */
const val EVENT_ROOM_TABLE = "events"
