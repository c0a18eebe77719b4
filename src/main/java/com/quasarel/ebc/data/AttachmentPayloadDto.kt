/*
 * Wraps one AttachmentDataDto under the Gson JSON key attachment.
 */
package com.quasarel.ebc.data

import com.google.gson.annotations.SerializedName

data class AttachmentPayloadDto(
    @SerializedName("attachment")
    val attachment: AttachmentDataDto,
)
