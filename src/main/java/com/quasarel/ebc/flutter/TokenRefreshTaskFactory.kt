/*
 * Creates a TokenRefreshTask around a completion callback through an instance method rather than a
 * direct constructor call.
 */
package com.quasarel.ebc.flutter

class TokenRefreshTaskFactory {
    fun createTokenRefreshTask(onRefreshed: (Boolean?) -> Unit): TokenRefreshTask {
        return TokenRefreshTask(onRefreshed)
    }
}
