package com.quasarel.ebc.flutter

import com.quasarel.ebc.EbcActivity
import com.quasarel.ebc.EbcApplication
import com.quasarel.ebc.EbcFlutterActivity
import com.quasarel.ebc.login.SessionManagerContainer
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Answers the "com.quasarel.atc_connect/auth" channel that FlutterEngineManager registers it on.
 */
internal class AuthenticationMethodChannelHandlerImpl(
    private val tokenRefreshTaskFactory: TokenRefreshTaskFactory = TokenRefreshTaskFactory()
) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getAuth" -> {
                // Called by dart to get the current auth
                val session = SessionManagerContainer.sessionManager.session
                val resultSet = mapOf<String, Any?>(
                    "accessToken" to session.accessToken,
                    "refreshToken" to session.refreshToken,
                    "userId" to session.userId,
                    "isInternal" to session.isInternal
                )
                result.success(resultSet)
            }
            "logoutUser" -> {
                logoutUser(result)
            }
            "refreshAuth" -> {
                // Called by dart to refresh the tokens; answers on the main thread once the refresh
                // task finishes, without blocking it meanwhile.
                tokenRefreshTaskFactory.createTokenRefreshTask { success -> result.success(success) }.execute()
            }
            "saveAuth" -> {
                // Called by dart to save all of the tokens that it knows now as a single call.
                val args = call.arguments as Map<String, Any>

                // getValue throws NoSuchElementException on a missing key, and each cast throws on
                // a wrong type. Nothing is saved unless all four values are present and correctly
                // typed.
                val accessToken = args.getValue("accessToken") as String
                val refreshToken = args.getValue("refreshToken") as String
                // The standard codec delivers a Dart int that fits in 32 bits as Int. A larger
                // userId arrives as Long and fails this cast.
                val userId = args.getValue("userId") as Int
                val isInternal = args.getValue("isInternal") as Boolean

                SessionManagerContainer.sessionManager.createSession(accessToken, refreshToken, userId.toLong(), isInternal)

                result.success(true)
            }
        }
    }

    private fun logoutUser(result: MethodChannel.Result) {
        val currentActivity = EbcApplication.currentActivity
        // Replies false when the current activity is neither type that can log out, including when
        // it is null.
        when (currentActivity) {
            is EbcActivity -> {
                currentActivity.logout()
                result.success(true)
            }
            is EbcFlutterActivity -> {
                currentActivity.logout()
                result.success(true)
            }
            else -> {
                result.success(false)
            }
        }
    }
}
