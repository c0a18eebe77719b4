/*
 * Wraps a user data storage so that every read, search and invite it returns is subscribed on the
 * injected scheduler, and the storage cache is emptied through the session invalidation hook. A
 * caller passes refresh to drop one cached user or person before reading it. Inviting a list of
 * ids fans out into one Completable per id, and these run together.
 */
package com.quasarel.ebc.users

import com.quasarel.ebc.data.AbstractSessionInvalidationListener
import com.quasarel.ebc.data.PersonDto
import com.quasarel.ebc.data.UserDto
import com.quasarel.ebc.data.UserListWrapper
import com.quasarel.ebc.internalresources.customerdata.CustomerDataDto
import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

class UserRepository(
    private val userDataStorage: UserDataStorage = UserDataStorage(),
    private val ioScheduler: Scheduler = Schedulers.io(),
    sessionManager: SessionManager = SessionManagerContainer.sessionManager
) : AbstractSessionInvalidationListener(sessionManager) {

    /**
     * This overrides the session invalidation listener hook. It clears the whole storage cache,
     * unlike the per-id invalidations that getUserById and getPersonById do when refresh is set.
     */
    override fun invalidate() {
        userDataStorage.clearCache()
    }

    fun getUserById(userId: Long, refresh: Boolean): Observable<UserDto> {
        if (refresh) {
            // This runs at once on the caller's thread, not on ioScheduler, before the storage
            // stream is requested.
            userDataStorage.invalidateUserById(userId)
        }

        return userDataStorage.getUserById(userId)
            .subscribeOn(ioScheduler)
    }

    fun getPersonById(personId: Long, refresh: Boolean): Observable<PersonDto> {
        if (refresh) userDataStorage.invalidatePersonById(personId)

        return userDataStorage.getPersonById(personId)
            .subscribeOn(ioScheduler)
    }

    fun cacheUser(user: UserDto) {
        userDataStorage.cacheUser(user)
    }

    fun searchForUsers(query: String): Observable<UserListWrapper> {
        return userDataStorage.searchForUsers(query)
            .subscribeOn(ioScheduler)
    }

    fun getCustomerData(userIds: List<Long>): Observable<List<CustomerDataDto>> {
        return userDataStorage.getCustomerData(userIds)
                .subscribeOn(ioScheduler)
    }

    fun inviteUser(userId: String, eventId: String): Completable {
        return userDataStorage.inviteUser(userId, eventId)
                .subscribeOn(ioScheduler)
    }

    fun inviteUserList(userIdList: List<String>, eventId: String): Completable {
        val userInviteCompletables =  userIdList.map {
            inviteUser(it, eventId)
        }

        // merge subscribes to all invites at once and completes when each has completed. It fails
        // on the first invite error. An empty id list gives a Completable that completes right
        // away.
        return Completable.merge(userInviteCompletables)
    }
}
