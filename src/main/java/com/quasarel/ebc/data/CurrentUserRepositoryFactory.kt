/*
 * Holds one shared CurrentUserRepository built with all default dependencies.
 */
package com.quasarel.ebc.data

object CurrentUserRepositoryFactory {
    val currentUserRepository = CurrentUserRepository()
}
