/*
 * Room database at schema version 1 holding only seen-event rows and exposing their DAO.
 */
package com.quasarel.ebc.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [EventRoomEntity::class], version = 1)
abstract class EventsDatabase : RoomDatabase() {
    abstract fun eventsRoomDao(): EventsRoomDao
}
