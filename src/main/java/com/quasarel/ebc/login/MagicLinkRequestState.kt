/*
 * Stores the user of a pending magic-link login in a private preferences file. A non-blank stored
 * user means a login is pending, and clearing wipes the whole file.
 */
package com.quasarel.ebc.login

import android.content.Context

class MagicLinkRequestState(context: Context) {
  private val sharedPreferences = context.getSharedPreferences("MagicLinkState", Context.MODE_PRIVATE)

  var magicLinkLoginUser: String
    get() = sharedPreferences.getString(MAGIC_LINK_LOGIN_USER_KEY, MAGIC_LINK_LOGIN_USER_DEFAULT).toString()
    set(value) {
      sharedPreferences.edit().putString(MAGIC_LINK_LOGIN_USER_KEY, value).apply()
    }

  fun getMagicLinkLoginPending(): Boolean {
    return !magicLinkLoginUser.isBlank()
  }

  fun clearMagicLinkLoginPending() {
    // This clears every key in this preferences file, not only the user key.
    sharedPreferences.edit().clear().apply()
  }

  companion object {
    const val MAGIC_LINK_LOGIN_USER_KEY = "MAGIC_LINK_LOGIN_USER_KEY"
    const val MAGIC_LINK_LOGIN_USER_DEFAULT = ""
  }
}
