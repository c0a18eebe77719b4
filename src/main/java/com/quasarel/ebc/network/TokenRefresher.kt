/*
 * Exchanges the stored refresh token for new credentials through the login service and saves them
 * as the new session. It returns true only when the call succeeds and has a body. An invalid
 * session, a non-2xx status, an empty body or an IOException all fall through to invalidating the
 * session and returning false.
 */
package com.quasarel.ebc.network

import com.quasarel.ebc.data.CredentialsDto
import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.services.LoginService
import com.quasarel.ebc.services.LoginServiceFactory
import java.io.IOException

class TokenRefresher internal constructor(
    private val sessionManager: SessionManager = SessionManagerContainer.sessionManager,
    private val loginService: LoginService = LoginServiceFactory.loginService
) {
    fun refreshToken(): Boolean {
        if (sessionManager.hasValidSession()) {
            val loginDto = CredentialsDto.byRefreshToken(sessionManager.session.refreshToken)
            val authCall = loginService.refreshToken(loginDto)
            try {
                // This call is synchronous, so the calling thread blocks until the login service
                // answers.
                val response = authCall.execute()
                if (response.isSuccessful) {
                    val authorizationDto = response.body()
                    if (authorizationDto != null) {
                        sessionManager.createSession(authorizationDto)
                        return true
                    }
                }
            } catch (e: IOException) {
                // do nothing, will invalidate session below
            }
        }
        // Reached on every failed path, so a failed refresh leaves no session; RequestProcessor
        // then answers later requests with its local 401.
        sessionManager.invalidateSession()
        return false
    }

}
