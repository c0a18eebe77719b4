/*
 * Identifies a creator by a required user id, with optional names.
 */
package com.quasarel.ebc.data

data class CreatedByDto(
        val userId: Long,
        val userName: String? = null,
        val fullName: String? = null
) {
    companion object
}
