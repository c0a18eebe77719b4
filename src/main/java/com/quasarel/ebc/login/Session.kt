/*
 * Holds the stored tokens and user. A session is valid whenever its access token is non-empty.
 */
package com.quasarel.ebc.login

data class Session(val accessToken: String, val refreshToken: String, val userId: Long, val isInternal: Boolean) {
  val isValid = accessToken != ""
}
