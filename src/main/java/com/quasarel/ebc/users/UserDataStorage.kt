/*
 * Puts an in-memory cache in front of the remote services. User and person lookups are answered
 * from the cache when present; otherwise they are fetched remotely and stored as each item
 * arrives. Searches, customer data and invitations always go straight to the remote side and are
 * never cached. Invalidation and clearing only touch the cache, so the next lookup for an affected
 * id goes to the network.
 */
package com.quasarel.ebc.users

import com.quasarel.ebc.data.PersonDto
import com.quasarel.ebc.data.UserDto
import com.quasarel.ebc.data.UserListWrapper
import com.quasarel.ebc.internalresources.customerdata.CustomerDataDto

import io.reactivex.Completable
import io.reactivex.Observable

class UserDataStorage(
    private val cacheStorage: UserDataStorageCache = UserDataStorageCache(),
    private val remoteStorage: UserDataStorageRemote = UserDataStorageRemote()
) {

    fun getUserById(userId: Long): Observable<UserDto> {
        // The cache is checked when this method is called, not when the result is subscribed. A
        // hit returns a one-item Observable with no network call.
        val user = cacheStorage.getUserById(userId)
        if (user != null) {
            return Observable.just(user)
        }

        // Storing happens in doOnNext, so nothing is cached until the remote result is emitted. A
        // failed request stores nothing, and its error reaches the subscriber.
        return remoteStorage.getUserById(userId)
            .doOnNext {
                cacheStorage.addUser(it)
            }
    }

    fun getPersonById(personId: Long): Observable<PersonDto> {
        val person = cacheStorage.getPersonById(personId)
        if (person != null) {
            return Observable.just(person)
        }

        return remoteStorage.getPersonById(personId)
            .doOnNext {
                cacheStorage.addPerson(it)
            }
    }

    /**
     * Clears the cached users and people.
     */
    fun clearCache() {
        cacheStorage.clearCache()
    }

    fun invalidateUserById(userId: Long) {
        cacheStorage.invalidateUserById(userId)
    }

    fun invalidatePersonById(userId: Long) {
        cacheStorage.invalidatePersonById(userId)
    }

    /**
     * Stores a user obtained elsewhere, so later getUserById calls for its id skip the network.
     */
    fun cacheUser(user: UserDto) {
        cacheStorage.addUser(user)
    }

    fun searchForUsers(query: String): Observable<UserListWrapper> {
        return remoteStorage.searchForUsers(query)
    }

    fun getCustomerData(userIds: List<Long>): Observable<List<CustomerDataDto>> {
        return remoteStorage.getCustomerData(userIds)
    }

    fun inviteUser(userId: String, eventId: String): Completable {
        return remoteStorage.inviteUser(userId, eventId)
    }
}
