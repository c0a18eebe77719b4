/*
 * Room row that maps an attachment id, the primary key, to the URI of its downloaded file. Both
 * columns are non-null strings.
 */
package com.quasarel.ebc.attachments

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "attachments")
data class AttachmentsRoomEntity(@PrimaryKey @ColumnInfo(name = "attachment_id") val attachmentId: String,
                                 @ColumnInfo(name = "downloaded_uri") val downloadedUri: String)
