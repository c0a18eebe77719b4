/*
 * Black and gray lists, each optional and null by default.
 */
package com.quasarel.ebc.data

data class ExclusionListDto(
        val blackList: BlackListDto? = null,
        val grayList: GrayListDto? = null
) {
    companion object
}
