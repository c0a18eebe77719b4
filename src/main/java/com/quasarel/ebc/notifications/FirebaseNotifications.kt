/*
 * Subscribes to a per-user topic and remembers it, so unsubscribe leaves that same topic;
 * unsubscribe before any subscribe does nothing.
 */
package com.quasarel.ebc.notifications

open class FirebaseNotifications(private val messaging: MessagingBackend = FirebaseMessagingBackend()) : Notifications {
    private var subscribedTopic: String? = null

    override fun subscribe(userId: String, env: String) {
        // For example, user "42" in "preprod" gets "42-test", and any env other than "dev" or
        // "preprod" gives plain "42".
        val envSuffix = when(env) {
            "dev" -> "-dev"
            "preprod" -> "-test"
            else -> ""
        }

        subscribedTopic = "$userId$envSuffix"
        messaging.subscribeToTopic(subscribedTopic!!)
    }

    override fun unsubscribe() {
        subscribedTopic?.let { messaging.unsubscribeFromTopic(it) }
    }
}
