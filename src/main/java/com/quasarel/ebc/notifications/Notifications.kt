/*
 * Per-user push subscription; the "prod" default gives FirebaseNotifications an unsuffixed topic.
 */
package com.quasarel.ebc.notifications

interface Notifications {
    fun subscribe(userId: String, env: String = "prod")
    fun unsubscribe()
}
