/*
 * Gson wrapper mapping the JSON "data" field onto an OuterDataDto.
 */
package com.quasarel.ebc.data

import com.google.gson.annotations.SerializedName

data class AttachmentDataDto(
        @SerializedName("data")
        val data: OuterDataDto
)
