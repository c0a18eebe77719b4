/*
 * Runs password and PIN logins against the login service and reports each outcome to a single
 * listener. A login keeps its pending call in a field that also serves as the in-progress flag.
 * The callback clears that field before notifying, creates the session and the analytics user on
 * success, and maps failures to user-facing messages. Magic-link requests and exclusion-list
 * checks go to the service on the IO scheduler, and exclusion results are cached per email.
 */
package com.quasarel.ebc.login

import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.data.AuthorizationDto
import com.quasarel.ebc.data.CredentialsDto
import com.quasarel.ebc.data.ExclusionListDto
import com.quasarel.ebc.data.PinNotificationDto
import com.quasarel.ebc.services.LoginService
import com.quasarel.ebc.services.LoginServiceFactory
import com.quasarel.ebc.util.StringProvider
import com.quasarel.ebc.util.StringProviderFactory
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginRepository(
    private val stringProvider: StringProvider = StringProviderFactory.stringProvider,
    private val loginService: LoginService = LoginServiceFactory.loginService,
    private val analytics: Analytics = AnalyticsFactory.analytics,
    private val sessionManager: SessionManager = SessionManagerContainer.sessionManager,
    private val ioScheduler: Scheduler = Schedulers.io()
) {

    /**
     * Non-null only while a login call is pending; isLoggingIn reads it, and every callback path
     * sets it back to null before calling the listener.
     */
    private var login: Call<AuthorizationDto>? = null

    /**
     * Holds one cached Observable per email, so repeated checks share a single request and replay
     * its result; entries are never removed.
     */
    private val exclusionListMap: MutableMap<String, Observable<ExclusionListDto>> = mutableMapOf()

    // No-op listener until a real one is set.
    private var loginListener: LoginListener =
        Proxy.newProxyInstance(
            LoginListener::class.java.classLoader,
            arrayOf(LoginListener::class.java)
        ) { _, _, _ -> null } as LoginListener

    fun setLoginListener(loginListener: LoginListener) {
        this.loginListener = loginListener
    }

    fun login(userName: String, password: String) {
        login = loginService.login(CredentialsDto.byPassword(userName, password))
        loginCall(Analytics.Key.USER_LOGIN_ERROR)
    }

    fun pinLogin(userName: String, pin: String) {
        login = loginService.pinLogin(CredentialsDto.byPin(userName, pin))
        loginCall(Analytics.Key.PIN_LOGIN_ERROR)
    }

    private fun loginCall(key: Analytics.Key) {
        // A null call enqueues nothing; the callback runs once the request finishes.
        login?.enqueue(object : Callback<AuthorizationDto> {

            override fun onResponse(call: Call<AuthorizationDto>, response: Response<AuthorizationDto>) {
                if (response.isSuccessful) {
                    val authorization = response.body()
                    // A successful status with no body counts as a failure and gets the
                    // unknown-error message.
                    if (authorization == null) {
                        analytics.handledError(key, "Missing response body")
                        login = null
                        loginListener.loginFailure(stringProvider.unknownError())
                    } else {
                        // The session is created before the listener is told, so the listener can
                        // rely on a valid session.
                        sessionManager.createSession(authorization)
                        analytics.setUser(authorization.user)
                        login = null
                        loginListener.loginSuccessful()
                    }
                } else {
                    notifyLoginFailed(key, response)
                }
            }

            // Reached when no HTTP response arrives, so the message reports an unavailable
            // network.
            override fun onFailure(call: Call<AuthorizationDto>?, t: Throwable) {
                analytics.handledError(key, t)
                login = null
                loginListener.loginFailure(stringProvider.loginNetworkUnavailable())
            }
        })
    }

    private fun notifyLoginFailed(key: Analytics.Key, response: Response<AuthorizationDto>) {
        analytics.handledError(key, "Http status code=${response.code()}")
        login = null
        // Status 401 maps to the invalid-credentials message; any other failing status, such as
        // 500, maps to the unknown-error message.
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            loginListener.loginFailure(stringProvider.invalidCredentials())
        } else {
            loginListener.loginFailure(stringProvider.unknownError())
        }
    }

    fun isLoggingIn(): Boolean = login != null

    /**
     * subscribeOn moves the request onto the IO scheduler once it is subscribed.
     */
    fun requestMagicLink(email: String): Completable =
        loginService.requestMagicLink(PinNotificationDto(email)).subscribeOn(ioScheduler)

    fun checkExclusionList(email: String): Observable<ExclusionListDto> =
        exclusionListMap.getOrPut(email) {
            loginService.checkExclusionList(email).subscribeOn(ioScheduler).cache()
        }
}
