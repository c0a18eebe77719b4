/*
 * An OkHttp interceptor sends each request through RequestProcessor. On a 401 it asks the shared
 * TokenRefreshSynchronizer for a new token and retries once. It waits for any pending refresh
 * first, so requests do not go out with a token that is about to be replaced.
 */
package com.quasarel.ebc.network

import java.io.IOException
import java.net.HttpURLConnection
import okhttp3.Interceptor
import okhttp3.Response

class AuthenticationInterceptor internal constructor(
    private val requestProcessor: RequestProcessor = RequestProcessor(),
    private val tokenRefresher: TokenRefreshSynchronizer = TokenRefreshSynchronizerSingleton.tokenRefreshSynchronizer
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        tokenRefresher.awaitPendingTokenRefreshes()
        var response = requestProcessor.processRequest(chain)
        if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            if (tokenRefresher.refreshToken()) {
                // The first response is closed so its connection is released before the retry.
                // Only one retry is made, so a second 401 is returned as is.
                response.body?.let { response.close() }
                response = requestProcessor.processRequest(chain)
            }
        }
        return response
    }
}
