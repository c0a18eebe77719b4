/*
 * Receives Firebase Cloud Messaging pushes and turns them into local notifications through
 * NotificationHelper. onCreate must run before onMessageReceived, because the helper is a lateinit
 * set there. Each message with a notification payload goes to exactly one send method, chosen from
 * its data map; messages without that payload post nothing.
 */
package com.quasarel.ebc.notifications

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.quasarel.ebc.data.PushNotificationDto

class NotificationsService : FirebaseMessagingService() {
    private lateinit var notificationHelper: NotificationHelper

    override fun onCreate() {
        super.onCreate()
        notificationHelper = NotificationHelper(this)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("NotificationsService", "NotificationsService.onMessageReceived")

        val notification = remoteMessage.notification
        if (notification != null) {
            val eventId = remoteMessage.data[PushNotificationDto.EVENT_ID_KEY]
            val connectionId = remoteMessage.data[PushNotificationDto.CONNECTION_ID_KEY]
            val url = remoteMessage.data[PushNotificationDto.URL_KEY]
            val subtitle = remoteMessage.data[PushNotificationDto.SUBTITLE_KEY]
            val notificationType = remoteMessage.data[PushNotificationDto.IDENTIFIER_KEY]
            val geofence = notificationType == "Geofence"
            // Keys are checked in a fixed order: url, then eventId, then connectionId, then the
            // "Geofence" identifier, else the default. A message carrying both url and eventId,
            // for example, opens the deep link.
            if (url != null) {
                notificationHelper.sendDeepLinkNotification(
                    notification.title,
                    notification.body,
                    subtitle,
                    url
                )
            } else if (eventId != null) {
                notificationHelper.sendEventNotification(
                    notification.title,
                    notification.body,
                    subtitle,
                    eventId
                )
            } else if (connectionId != null) {
                notificationHelper.sendConnectionNotification(
                    notification.title,
                    notification.body,
                    subtitle,
                    connectionId
                )
            } else if (geofence) {
                notificationHelper.sendGeofenceNotification()
            } else {
                notificationHelper.sendDefaultNotification(
                    notification.title,
                    notification.body,
                    subtitle
                )
            }
        }

        // The base handler runs after any local notification has been posted.
        super.onMessageReceived(remoteMessage)
    }
}
