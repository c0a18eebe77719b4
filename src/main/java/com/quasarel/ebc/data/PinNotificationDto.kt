/*
 * Wraps a user name together with two fixed client fields.
 */
package com.quasarel.ebc.data

data class PinNotificationDto(val userName: String) {
    /**
     * These are body properties, so equals, hashCode, toString and copy skip them.
     */
    val clientId = "YOUR_CLIENT_ID"
    val clientSecret = "YOUR_CLIENT_SECRET"
}
