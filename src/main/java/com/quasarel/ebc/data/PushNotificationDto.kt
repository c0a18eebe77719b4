/*
 * Carries a notification's title and body along with the user and event ids it relates to.
 */
package com.quasarel.ebc.data

data class PushNotificationDto(
        val title: String,
        val body: String,
        val wwtUserId: String,
        val eventId: String
) {
    /**
     * These key strings are visible only within this module.
     */
    companion object {
        internal const val SUBTITLE_KEY = "subtitle"
        internal const val URL_KEY = "url"
        internal const val CONNECTION_ID_KEY = "connectionId"
        internal const val EVENT_ID_KEY = "eventId"
        internal const val IDENTIFIER_KEY = "identifier"
    }
}
