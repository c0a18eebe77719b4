/*
 * Callbacks from SessionManager; implementers may leave logout as the default no-op.
 */
package com.quasarel.ebc.login

interface SessionInvalidationListener {

  fun invalidate()
  fun logout() = Unit
}
