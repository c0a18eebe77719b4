/*
 * Holds one attachment's name, size, extension, URL, upload date and AttachmentWhoDto as plain
 * values.
 */
package com.quasarel.ebc.data

import java.util.Date

data class AttachmentDto(
    val id: String,
    val fileName: String,
    val fileSize: Long,
    val fileExtension: String,
    val url: String,
    val uploadDate: Date,
    val who: AttachmentWhoDto,
) {
    companion object
}
