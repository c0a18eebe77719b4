/*
 * Carries one nullable domain; the empty companion lets extension functions attach to the type.
 */
package com.quasarel.ebc.data

data class GrayListDto(val domain: String?) {
    companion object
}
