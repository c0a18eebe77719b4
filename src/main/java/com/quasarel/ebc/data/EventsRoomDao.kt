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
     * An id that is already stored is replaced, so marking a seen event again does not throw.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(eventRoomEntity: EventRoomEntity)
}
