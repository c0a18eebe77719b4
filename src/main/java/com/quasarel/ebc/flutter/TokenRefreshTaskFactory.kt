package com.quasarel.ebc.flutter

class TokenRefreshTaskFactory {
    /**
     * Returns a new task on each call, because an AsyncTask instance executes only once.
     */
    fun createTokenRefreshTask(): TokenRefreshTask {
        return TokenRefreshTask()
    }
}
