/*
 * Exposes one user, whose id is fixed at construction, fetched through the user repository and
 * delivered on the Android main thread.
 */
package com.quasarel.ebc.users

import com.quasarel.ebc.data.UserDto

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

class UserByIdViewModel(
        private val userId: Long,
        private val userRepository: UserRepository = UserRepositoryFactory.userRepository,
        private val mainThread: Scheduler = AndroidSchedulers.mainThread()
) {
    /**
     * The refresh flag is passed straight to the repository unchanged.
     */
    fun getUser(refresh: Boolean): Observable<UserDto> {
        return userRepository.getUserById(userId, refresh)
                .observeOn(mainThread)
    }
}
