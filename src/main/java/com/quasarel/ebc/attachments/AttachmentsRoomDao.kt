/*
 * Room DAO for the attachments table. insert stores a downloaded URI keyed by attachment id and
 * replaces any row with the same id. getAttachmentById reads one row as a Single, which fails when
 * no row matches.
 */
package com.quasarel.ebc.attachments

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Single

@Dao
interface AttachmentsRoomDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(attachmentsRoomEntity: AttachmentsRoomEntity)

    @Query("SELECT * FROM attachments WHERE attachment_id = :attachmentId")
    fun getAttachmentById(attachmentId: String): Single<AttachmentsRoomEntity>
}
