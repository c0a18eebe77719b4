/*
 * Keeps the login session in SharedPreferences and ties the push-notification subscription to it.
 * Each read of session rebuilds a Session from the stored keys, so its validity follows whatever
 * is currently saved. Creating a session subscribes for the user id and writes all four values.
 * Invalidating unsubscribes, notifies the listeners and then clears the preferences, while logout
 * only notifies the listeners and resets lastUserId.
 */
package com.quasarel.ebc.login

import android.content.SharedPreferences
import com.quasarel.ebc.data.AuthorizationDto
import com.quasarel.ebc.notifications.NotificationFactory
import com.quasarel.ebc.notifications.Notifications

class SessionManager(private val preferences: SharedPreferences, private val notifications: Notifications? = NotificationFactory.notifications) {

  companion object {
    const val ACCESS_TOKEN = "ACCESS_TOKEN"
    const val REFRESH_TOKEN = "REFRESH_TOKEN"
    const val USER_ID = "USER_ID"
    const val IS_INTERNAL = "IS_INTERNAL"

    var lastUserId: String? = null
  }

  val invalidationListeners = mutableListOf<SessionInvalidationListener>()

  init {
    if (hasValidSession()) {
      // Restores the notification subscription for a session that was already stored when this
      // manager was built.
      notifications?.subscribe(session.userId.toString())
    }
  }

  val session: Session
    get() {
      val accessToken = preferences.getString(ACCESS_TOKEN, "").toString()
      val refreshToken = preferences.getString(REFRESH_TOKEN, "").toString()
      // -1 marks a missing user id. Only an empty access token makes the session invalid.
      val userId = preferences.getLong(USER_ID, -1)
      val isInternal = preferences.getBoolean(IS_INTERNAL, false)
      return Session(accessToken, refreshToken, userId, isInternal)
    }

  fun hasValidSession(): Boolean = session.isValid

  fun createSession(authorizationDto: AuthorizationDto) =
    createSession(authorizationDto.accessToken, authorizationDto.refreshToken, authorizationDto.user.id, authorizationDto.user.isInternal)

  fun createSession(accessToken: String, refreshToken: String, userId: Long, isInternal: Boolean) {
    notifications?.subscribe(userId.toString())
    preferences.edit()
      .putString(ACCESS_TOKEN, accessToken)
      .putString(REFRESH_TOKEN, refreshToken)
      .putLong(USER_ID, userId)
      .putBoolean(IS_INTERNAL, isInternal)
      .apply()
  }

  fun invalidateSession() {
    notifications?.unsubscribe()
    invalidationListeners.forEach { listener -> listener.invalidate() }
    // The clear runs after the listeners, so they can still read the old session.
    preferences.edit().clear().apply()
  }

  fun logout() {
    invalidationListeners.forEach { listener -> listener.logout() }
    lastUserId = null
  }
}
