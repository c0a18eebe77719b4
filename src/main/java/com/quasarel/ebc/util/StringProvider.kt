/*
 * Resolves string resources through a held Context, so callers can fetch localized auth and
 * user-invite messages without holding a Context themselves.
 */
package com.quasarel.ebc.util

import android.content.Context

import androidx.annotation.StringRes

import com.quasarel.ebc.R

class StringProvider(private val context: Context) {

    // Auth
    fun invalidCredentials(): String = getString(R.string.invalid_credentials)
    fun unknownError(): String = getString(R.string.unknown_error)
    fun loginNetworkUnavailable(): String =
        getString(R.string.login_failure_network_unavailable)

    // Invite User
    fun userInvited(): String = getString(R.string.user_invited)
    fun userInviteFailed(): String = getString(R.string.error_inviting)

    fun getString(@StringRes resId: Int): String = context.getString(resId)
    /**
     * Passes the format arguments to Context.getString, which fills the resource's placeholders in
     * order.
     */
    fun getString(@StringRes resId: Int, vararg args: Any): String =
        context.getString(resId, *args)
}
