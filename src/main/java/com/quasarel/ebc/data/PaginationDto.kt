/*
 * Holds page size, page count and item count. Its empty companion exists so that members can be
 * attached to it.
 */
package com.quasarel.ebc.data

data class PaginationDto constructor(
    val pageSize: Int,
    val pageCount: Int,
    val itemCount: Int
) {
    companion object
}
