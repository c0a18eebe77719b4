/*
 * Keeps users and people in two separate maps keyed by id, with every method synchronized on the
 * instance. Adding an item whose id already exists replaces the earlier entry.
 */
package com.quasarel.ebc.users

import com.quasarel.ebc.data.PersonDto
import com.quasarel.ebc.data.UserDto

class UserDataStorageCache {
    /**
     * Nothing evicts entries; they stay until invalidated or cleared.
     */
    private val usersById: MutableMap<Long, UserDto> = linkedMapOf()
    private val peopleById: MutableMap<Long, PersonDto> = linkedMapOf()

    @Synchronized
    fun addUser(user: UserDto) {
        usersById[user.id] = user
    }

    @Synchronized
    fun addPerson(person: PersonDto) {
        peopleById[person.id] = person
    }

    @Synchronized
    fun addUsers(users: List<UserDto>) {
        // addUser takes the same lock, which is reentrant, so the nested calls don't block and the
        // whole list is added under one lock.
        users.forEach { addUser(it) }
    }

    @Synchronized
    fun getUserById(userId: Long): UserDto? {
        return usersById[userId]
    }

    @Synchronized
    fun getPersonById(userId: Long): PersonDto? {
        return peopleById[userId]
    }

    @Synchronized
    fun clearCache() {
        usersById.clear()
        peopleById.clear()
    }

    @Synchronized
    fun invalidateUserById(userId: Long) {
        usersById.remove(userId)
    }

    @Synchronized
    fun invalidatePersonById(userId: Long) {
        peopleById.remove(userId)
    }
}
