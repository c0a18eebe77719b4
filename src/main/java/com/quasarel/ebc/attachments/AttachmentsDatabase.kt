/*
 * Declares the Room database holding the attachments table at schema version 1. It exposes that
 * table's DAO through attachmentsRoomDao.
 */
package com.quasarel.ebc.attachments

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = arrayOf(AttachmentsRoomEntity::class), version = 1, exportSchema = false)
abstract class AttachmentsDatabase: RoomDatabase() {

    abstract fun attachmentsRoomDao(): AttachmentsRoomDao
}
