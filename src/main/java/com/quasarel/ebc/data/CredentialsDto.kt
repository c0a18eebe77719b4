/*
 * Pairs a grant type with the fields each login method needs. The companion builds the password,
 * PIN and refresh-token variants and leaves the unused fields null.
 */
package com.quasarel.ebc.data

data class CredentialsDto(val grantType: String,
                          val userName: String? = null,
                          val password: String? = null,
                          val pin: String? = null,
                          val refreshToken: String? = null) {

    /**
     * Every instance carries the same fixed client id and secret.
     */
    val clientId = "YOUR_CLIENT_ID"
    val clientSecret = "YOUR_CLIENT_SECRET"

    companion object {
        fun byPassword(userName: String, password: String) = CredentialsDto("password", userName, password)
        /**
         * pin is passed by name so that it fills pin rather than password.
         */
        fun byPin(userName: String, pin: String) = CredentialsDto("pin", userName, pin = pin)
        fun byRefreshToken(refreshToken: String) = CredentialsDto("refreshToken", refreshToken = refreshToken)
    }
}
