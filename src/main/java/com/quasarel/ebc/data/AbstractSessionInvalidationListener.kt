package com.quasarel.ebc.data

import com.quasarel.ebc.login.SessionInvalidationListener
import com.quasarel.ebc.login.SessionManager

/**
 * A [SessionInvalidationListener] that registers itself with [sessionManager] when built, so
 * it hears invalidateSession() and logout() for as long as the session manager lives.
 * Subclasses implement invalidate(); logout() stays a no-op unless overridden.
 */
abstract class AbstractSessionInvalidationListener(sessionManager: SessionManager) : SessionInvalidationListener {

    init {
        sessionManager.invalidationListeners.add(this)
    }

    abstract override fun invalidate()

    override fun logout() {}
}
