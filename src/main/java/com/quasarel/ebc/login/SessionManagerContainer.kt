package com.quasarel.ebc.login

object SessionManagerContainer {

  /**
   * Must be set before first read, or it throws UninitializedPropertyAccessException.
   */
  lateinit var sessionManager: SessionManager
}
