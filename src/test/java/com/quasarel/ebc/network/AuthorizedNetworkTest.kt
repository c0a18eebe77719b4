/*
 * Tests the authorized OkHttp client and its token refresh against the fake server. The first test
 * reads the headers of a request as it was sent. It then expires the tokens and expects a 401, one
 * refresh and a retried 200, in that order in the log. The second test resets the server so that
 * the refresh itself is refused, and expects the 401 to reach the caller and the session to end.
 * The third wraps the login service in a proxy whose first call throws, and checks that a failed
 * refresh does not block the next one.
 */
package com.quasarel.ebc.network

import com.quasarel.ebc.ANN
import com.quasarel.ebc.ANN_PIN
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.data.EventRepositoryFactory
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.services.LoginService
import com.quasarel.ebc.services.LoginServiceFactory
import java.lang.reflect.Proxy
import java.util.concurrent.ExecutionException
import com.quasarel.ebc.signIn
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException

class AuthorizedNetworkTest : AppTest() {

    /**
     * This is the prefix of the event request in the server log; each log line adds " -> status".
     */
    private val event = "GET /corporate-events/events/event-1"

    @Test
    fun `J15 calls carry the bearer, platform and Referer, and an expired token is refreshed once and the call retried`() {
        signIn(ANN, ANN_PIN)
        // The response's request is the one that went out after the client's interceptors, so its
        // headers show what the client added. use closes the response.
        val sent = AuthorizedOkHttpSingleton.client.newCall(Request.Builder().url(server.url("corporate-events/events/event-1")).build())
            .execute().use { it.request }
        assertEquals(listOf("bearer ${SessionManagerContainer.sessionManager.session.accessToken}", "connect-android", "atc-connect-android"),
            listOf(sent.header("Authorization"), sent.header("platform"), sent.header("Referer")))

        val expired = SessionManagerContainer.sessionManager.session.accessToken
        server.expireAccessTokens()
        // The call must succeed even though the token has expired: the refresh and the retry
        // happen inside this one getEvent.
        assertEquals("event-1", EventRepositoryFactory.eventRepository.getEvent("event-1").blockingFirst().id)
        // takeLast(3) skips the sign-in's requests, which come earlier in the log.
        assertEquals(listOf("$event -> 401", "POST /login/refresh -> 200", "$event -> 200"), server.state.log.takeLast(3))
        assertNotEquals(expired, SessionManagerContainer.sessionManager.session.accessToken)
    }

    @Test
    fun `J15 a refresh the server refuses ends the session`() {
        signIn(ANN, ANN_PIN)
        // Since the server forgets every session, the refresh token is refused as well.
        server.reset() // the server forgets every session
        val error = runCatching { EventRepositoryFactory.eventRepository.getEvent("event-1").blockingFirst() }.exceptionOrNull()
        assertTrue("$error", error is HttpException && error.code() == 401)
        // The whole log holds only these two lines, so there is exactly one refresh attempt and no
        // retry after the refusal.
        assertEquals(listOf("$event -> 401", "POST /login/refresh -> 401"), server.state.log)
        assertFalse(SessionManagerContainer.sessionManager.hasValidSession())
    }

    @Test
    fun `J15 a refresh that throws leaves the next refresh free to run`() {
        signIn(ANN, ANN_PIN)
        val loginService = LoginServiceFactory.loginService
        // calls counts every proxied method call. Only the first throws; later calls go to the
        // real service, with args.orEmpty() covering methods that take no arguments.
        var calls = 0
        // The first refresh meets an answer it can't read.
        val failingOnce = Proxy.newProxyInstance(LoginService::class.java.classLoader, arrayOf(LoginService::class.java)) { _, method, args ->
            if (calls++ == 0) throw IllegalStateException("unreadable answer") else method.invoke(loginService, *args.orEmpty())
        } as LoginService
        // This synchronizer is built here around the proxy, so the failure reaches only this
        // synchronizer.
        val synchronizer = TokenRefreshSynchronizer(TokenRefresher(SessionManagerContainer.sessionManager, failingOnce))
        // The IllegalStateException arrives wrapped in ExecutionException, the wrapper a Future's
        // get throws.
        assertTrue(runCatching { synchronizer.refreshToken() }.exceptionOrNull() is ExecutionException)
        // The second refresh must run and return true. It would not succeed if the failed refresh
        // were still treated as pending.
        assertTrue(synchronizer.refreshToken())
        synchronizer.awaitPendingTokenRefreshes()
        // Only one refresh reached the server, because the proxy threw before invoking the real
        // service on the first call.
        assertEquals(listOf("POST /login/refresh -> 200"), server.state.log.filter { it.contains("refresh") })
    }
}
