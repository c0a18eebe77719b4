/*
 * Gson maps the JSON key "data" into a list of AttachmentDto.
 */
package com.quasarel.ebc.data

import com.google.gson.annotations.SerializedName

data class OuterDataDto constructor(
    @SerializedName("data") val data: List<AttachmentDto>
)
