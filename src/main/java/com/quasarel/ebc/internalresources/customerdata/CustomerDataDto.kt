/*
 * Holds one customer record parsed by Gson, exposing the nested id and treating any last-login
 * date as installed.
 */
package com.quasarel.ebc.internalresources.customerdata

import com.google.gson.annotations.SerializedName

import java.util.Date

data class CustomerDataDto (
    @SerializedName("_id") private val idDto: CustomerDataIdDto,
    @SerializedName("maxCreateDate") val lastLoginDate: Date?
) {
    val wwtId: Long
        get() = idDto.wwtId

    fun isInstalled(): Boolean {
        return lastLoginDate != null
    }

    companion object
}
