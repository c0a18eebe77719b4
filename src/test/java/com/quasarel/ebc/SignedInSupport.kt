package com.quasarel.ebc

import com.quasarel.ebc.login.LoginRepository
import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.network.AuthenticationInterceptor
import com.quasarel.ebc.network.AuthorizedOkHttpSingleton
import org.junit.Assert.assertEquals

/**
 * Logs in with a magic-link pin as the app does (LoginRepository's pin login against the server
 * stand-in), so the session is stored in the session manager of this run's app start.
 *
 * Robolectric starts the app again for each test, while the authorized OkHttp client, built once
 * per JVM, keeps the SessionManager of the start that first used it; the session is copied there
 * too, so the requests of this test carry it.
 */
fun AppTest.signIn(userName: String, pin: String) {
    LoginRepository().pinLogin(userName, pin)
    AppTest.settle()
    val session = SessionManagerContainer.sessionManager.session
    assertEquals("signed in as $userName", true, session.isValid)
    val networkSessionManager = AuthorizedOkHttpSingleton.client.interceptors.filterIsInstance<AuthenticationInterceptor>()
        .first().field<Any>("requestProcessor").field<SessionManager>("sessionManager")
    if (networkSessionManager !== SessionManagerContainer.sessionManager) {
        networkSessionManager.createSession(session.accessToken, session.refreshToken, session.userId, session.isInternal)
    }
}

/**
 * Segment's client keeps its write key and singleton for the JVM, and the app builds them again on
 * each start: they are dropped after each test so the next start can build them. Before the first
 * start in this sandbox (AppConfig not yet pointed at the server stand-in) there is nothing to drop.
 */
fun releaseSegment() {
    if (!AppConfig.baseUrl.startsWith("http://127.0.0.1")) return
    val analytics = com.segment.analytics.Analytics::class.java
    @Suppress("UNCHECKED_CAST")
    (analytics.getDeclaredField("INSTANCES").apply { isAccessible = true }.get(null) as MutableList<String>).clear()
    analytics.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
}

@Suppress("UNCHECKED_CAST")
private fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T
