/*
 * Callbacks for when a user update starts, succeeds, or fails for an auth, network or unknown
 * reason.
 */
package com.quasarel.ebc.data

interface UpdateUserListener {
    fun onUpdateUserStarted()
    fun onUpdateUserSuccess()
    fun onUpdateUserAuthFailure()
    fun onUpdateUserNetworkFailure()
    fun onUpdateUserUnknownError()
}
