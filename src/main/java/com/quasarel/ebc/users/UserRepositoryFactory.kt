/*
 * Holds one shared UserRepository built with all default dependencies.
 */
package com.quasarel.ebc.users

object UserRepositoryFactory {
    val userRepository = UserRepository()
}
