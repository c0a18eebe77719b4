/*
 * Wraps a single CreatedByDto value under the property createdBy.
 */
package com.quasarel.ebc.data

data class AttachmentWhoDto(
    val createdBy: CreatedByDto,
) {
    companion object
}
