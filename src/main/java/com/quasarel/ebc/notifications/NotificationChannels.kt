/*
 * Registers the app's two notification channels with the system when constructed, and only on
 * Android 8.0 and later, since earlier versions have no channels. The Channels enum holds the ids
 * that NotificationHelper posts to, so those ids must match the ones registered here.
 */
package com.quasarel.ebc.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.quasarel.ebc.R

class NotificationChannels(context: Context) {
    enum class Channels(val id: String) {
        DEFAULT("ATC_CONNECT_DEFAULT_CHANNEL"),
        CHECK_IN("ATC_CONNECT_CHECK_IN_CHANNEL")
    }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.atc_default_notification_channel)
            val descriptionText = context.getString(R.string.atc_default_notification_channel_description)
            // Default importance makes sound but does not pop the notification over the screen.
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(Channels.DEFAULT.id, name, importance).apply {
                description = descriptionText
            }
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Registering an id that already exists only updates its name and description and
            // keeps any importance the user changed.
            notificationManager.createNotificationChannel(channel)

            val nameCheckIn = context.getString(R.string.atc_check_in_notification_channel)
            val descriptionCheckInText = context.getString(R.string.atc_check_in_notification_channel_description)
            // High importance lets check-in alerts appear as heads-up notifications.
            val importanceHigh = NotificationManager.IMPORTANCE_HIGH
            val checkInChannel = NotificationChannel(Channels.CHECK_IN.id, nameCheckIn, importanceHigh).apply {
                description = descriptionCheckInText
            }
            notificationManager.createNotificationChannel(checkInChannel)
        }
    }
}
