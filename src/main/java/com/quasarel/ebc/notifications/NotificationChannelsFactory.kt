/*
 * Global holder for NotificationChannels; reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
package com.quasarel.ebc.notifications

object NotificationChannelsFactory {
    lateinit var notificationChannels: NotificationChannels
}
