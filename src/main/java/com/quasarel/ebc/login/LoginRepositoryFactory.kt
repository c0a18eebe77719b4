/*
 * Holds a single LoginRepository, created when this object is first accessed.
 */
package com.quasarel.ebc.login

object LoginRepositoryFactory {

  val loginRepository: LoginRepository = LoginRepository()
}
