/*
 * Lets many threads that hit a 401 share one token refresh. The first caller creates and runs a
 * FutureTask, the others block on its result, and every caller gets the same outcome. lockObject
 * guards refreshTask, and its wait/notifyAll pair lets awaitPendingTokenRefreshes hold new
 * requests until no refresh is running.
 */
package com.quasarel.ebc.network

import java.util.concurrent.Callable
import java.util.concurrent.FutureTask

class TokenRefreshSynchronizer internal constructor(private val tokenRefresher: TokenRefresher = TokenRefresher()) {

    /**
     * Non-null exactly while a refresh is in progress. It is set and cleared only while holding
     * lockObject.
     */
    private var refreshTask: FutureTask<Boolean>? = null
    private val lockObject = Object()

    fun awaitPendingTokenRefreshes() {
        synchronized(lockObject) {
            // A loop rather than an if, so a spurious wakeup, or a new refresh started before this
            // thread resumes, keeps the thread waiting.
            while (refreshTask != null) {
                lockObject.wait()
            }
        }
    }

    fun refreshToken(): Boolean {
        var isNewTask = false
        var task: FutureTask<Boolean>

        synchronized(lockObject) {
            if (refreshTask == null) {
                refreshTask = FutureTask(Callable { tokenRefresher.refreshToken() })
                isNewTask = true
            }
            task = refreshTask!!
        }

        if (isNewTask) {
            // Runs outside the lock so the network call does not block other threads from reaching
            // get().
            task.run()
        }

        val tokenRefreshed = try {
            task.get()
        } finally {
            if (isNewTask) {
                // Clearing the task, even after a failed refresh, lets later 401s start a fresh
                // refresh, and wakes threads in awaitPendingTokenRefreshes.
                synchronized(lockObject) {
                    refreshTask = null
                    lockObject.notifyAll()
                }
            }
        }

        return tokenRefreshed
    }
}
