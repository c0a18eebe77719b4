/*
 * Receives the outcome of a login attempt: success, or failure with a message.
 */
package com.quasarel.ebc.login

interface LoginListener {
    fun loginSuccessful()
    fun loginFailure(message: String)
}
