/*
 * Turns each request into one that carries the current session's access token and platform
 * headers. When there is no valid session, it instead builds a 401 response locally and never
 * touches the network. That local 401 goes back to AuthenticationInterceptor, which handles it
 * like a server 401 by trying a token refresh.
 */
package com.quasarel.ebc.network

import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer
import java.io.IOException
import java.net.HttpURLConnection
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class RequestProcessor internal constructor(private val sessionManager: SessionManager = SessionManagerContainer.sessionManager) {

    @Throws(IOException::class)
    fun processRequest(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val response: Response

        // The session is checked on every call. Once TokenRefresher invalidates the session, later
        // requests get the local 401 instead of being sent.
        if (sessionManager.hasValidSession()) {
            val token = sessionManager.session.accessToken

            val newRequest = originalRequest.newBuilder()
                .addHeader("Authorization", "bearer $token")
                .addHeader("platform", "connect-android")
                .addHeader("Referer", "atc-connect-android")
                .build()

            response = chain.proceed(newRequest)
        } else {
            // return unauthorized status if invalid session
            val noSessionMessage = "No current session"
            val responseBody = noSessionMessage.toResponseBody("text/plain".toMediaTypeOrNull())
            // OkHttp's Response.Builder needs a request, protocol, code and message to build. The
            // code matches a server 401, so callers handle both cases the same way.
            response = Response.Builder()
                .message(noSessionMessage)
                .code(HttpURLConnection.HTTP_UNAUTHORIZED)
                .body(responseBody)
                .request(originalRequest)
                .protocol(Protocol.HTTP_1_1)
                .build()
        }
        return response
    }

}
