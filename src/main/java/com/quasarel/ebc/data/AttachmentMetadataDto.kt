/*
 * Maps the JSON keys size_bytes and file_name through Gson; the size stays a string.
 */
package com.quasarel.ebc.data

import com.google.gson.annotations.SerializedName

data class AttachmentMetadataDto(
    @SerializedName("size_bytes")
    val sizeBytes: String,
    @SerializedName("file_name")
    val fileName: String,
) {
    companion object
}
