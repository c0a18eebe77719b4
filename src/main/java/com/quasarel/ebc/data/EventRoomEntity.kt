/*
 * Room row marking one event id as seen, keyed by that id.
 */
package com.quasarel.ebc.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = EVENT_ROOM_TABLE)
data class EventRoomEntity(@PrimaryKey val eventId: String)
