/*
 * Topic subscription operations FirebaseNotifications relies on, so another implementation can
 * replace Firebase.
 */
package com.quasarel.ebc.notifications

interface MessagingBackend {

    fun subscribeToTopic(topic: String)
    fun unsubscribeFromTopic(topic: String)
}
