package com.quasarel.ebc.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Single

@Dao
interface EventsRoomDao {
    @Query("Select * from $EVENT_ROOM_TABLE")
    fun getAll(): Single<List<EventRoomEntity>>

    /**
     * An id that is already stored breaks the primary key, and ABORT then throws.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(eventRoomEntity: EventRoomEntity)
}
