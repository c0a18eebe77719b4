/*
 * Forwards topic subscribe and unsubscribe calls to FirebaseMessaging, by default the shared
 * instance. The returned Tasks are discarded, so outcomes are not observed here.
 */
package com.quasarel.ebc.notifications

import com.google.firebase.messaging.FirebaseMessaging

class FirebaseMessagingBackend constructor(private val messaging: FirebaseMessaging = FirebaseMessaging.getInstance()) : MessagingBackend {
    override fun subscribeToTopic(topic: String) {
        messaging.subscribeToTopic(topic)
    }

    override fun unsubscribeFromTopic(topic: String) {
        messaging.unsubscribeFromTopic(topic)
    }
}
