/*
 * Pairs one page of users with its pagination data.
 */
package com.quasarel.ebc.data

data class UserListWrapper(val data: List<UserDto>, val pagination: PaginationDto) {
    companion object { }
}
