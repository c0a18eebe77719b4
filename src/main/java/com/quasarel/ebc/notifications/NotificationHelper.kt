/*
 * Builds and posts local notifications. Each public send method picks a channel and usually a
 * PendingIntent that reopens SplashActivity with a SplashRoute extra. All of them end in the
 * String-based sendNotification, which builds through createWwtNotification and posts with a
 * time-derived id. The resource-id overload resolves strings first and then delegates.
 */
package com.quasarel.ebc.notifications

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.quasarel.ebc.R
import com.quasarel.ebc.login.BarcodeRoute
import com.quasarel.ebc.login.DeepLinkRoute
import com.quasarel.ebc.login.EventDetailsRoute
import com.quasarel.ebc.login.EventsRoute
import com.quasarel.ebc.login.SplashActivity
import com.quasarel.ebc.login.SplashRoute
import com.quasarel.ebc.login.UserDetailsRoute

import java.util.Date

class NotificationHelper(private val context: Context) {
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Uses fixed welcome text on the check-in channel, so pushed title and body are not shown;
     * tapping opens the barcode route.
     */
    fun sendGeofenceNotification() {
        sendNotification(R.string.welcome_to_wwt,
                R.string.pass_available,
                null,
                geofencePendingIntent(),
                NotificationChannels.Channels.CHECK_IN)
    }

    fun sendCheckInNotification() {
        Log.d("Beacon", "Publishing a checkin notification")
        sendNotification(R.string.skip_the_kiosk,
            R.string.goto_front_desk,
            null,
            checkInPendingIntent(),
            NotificationChannels.Channels.CHECK_IN)
    }

    fun sendEventNotification(title: String?, body: String?, subtitle: String?, eventId: String) {
        sendNotification(title,
                body,
                subtitle,
                eventPendingIntent(eventId),
                NotificationChannels.Channels.DEFAULT)
    }

    fun sendDeepLinkNotification(title: String?, body: String?, subtitle: String?, url: String) {
        sendNotification(title,
            body,
            subtitle,
            deeplinkPendingIntent(url),
            NotificationChannels.Channels.DEFAULT)
    }

    fun sendConnectionNotification(title: String?, body: String?, subtitle: String?, connectionId: String) {
        sendNotification(title,
            body,
            subtitle,
            connectionPendingIntent(connectionId),
            NotificationChannels.Channels.DEFAULT)
    }

    fun sendDefaultNotification(title: String?, body: String?, subtitle: String?) {
        sendNotification(title,
                body,
                subtitle,
                null,
                NotificationChannels.Channels.DEFAULT)
    }

    /**
     * Overload resolution picks this one when title and body are resource ids; it resolves them in
     * the helper's context and delegates to the String overload.
     */
    private fun sendNotification(title: Int,
                                 body: Int,
                                 subtitle: String?,
                                 pendingIntent: PendingIntent?,
                                 channel: NotificationChannels.Channels) {
        sendNotification(context.getString(title),
            context.getString(body), subtitle, pendingIntent, channel)
    }

    private fun sendNotification(title: String?,
                                 body: String?,
                                 subtitle: String?,
                                 pendingIntent: PendingIntent?,
                                 channel: NotificationChannels.Channels) {
        val notificationId = uniqueId()

        val wwtNotification = createWwtNotification(
                title,
                body,
                subtitle,
                pendingIntent, channel.id)

        // Sound and vibration defaults are added only for check-in; on Android 8.0 and later the
        // channel's importance governs this instead.
        if(channel == NotificationChannels.Channels.CHECK_IN) {
            wwtNotification.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
        }

        // Posting with an id already in use replaces that notification rather than adding another.
        notificationManager.notify(notificationId, wwtNotification.build())
    }

    /**
     * Milliseconds are divided by 100 and reduced modulo Int.MAX_VALUE so toInt cannot overflow;
     * for example, 123,456 ms gives 1234. Calls within the same 100 ms get the same id.
     */
    private fun uniqueId() = ((Date().time/100L)%Int.MAX_VALUE).toInt()

    private fun geofencePendingIntent(): PendingIntent {
        return createSplashRouteIntent(BarcodeRoute())
    }

    private fun checkInPendingIntent(): PendingIntent {
        return createSplashRouteIntent(EventsRoute())
    }

    private fun eventPendingIntent(eventId: String): PendingIntent {
        return createSplashRouteIntent(EventDetailsRoute(eventId))
    }

    private fun connectionPendingIntent(connectionId: String): PendingIntent {
        return createSplashRouteIntent(UserDetailsRoute(connectionId))
    }

    private fun deeplinkPendingIntent(url: String): PendingIntent {
        return createSplashRouteIntent(DeepLinkRoute(url))
    }

    private fun createSplashRouteIntent(routeType: SplashRoute): PendingIntent {
        val intent = Intent(context, SplashActivity::class.java).apply {
            putExtra(SplashActivity.ROUTE_TYPE_KEY, routeType)
            // CLEAR_TASK works only together with NEW_TASK; together they start SplashActivity as
            // the root of a fresh task and drop the activities already in it.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // The request code comes from uniqueId because extras alone do not make intents distinct.
        // FLAG_ONE_SHOT lets the intent fire once, and FLAG_IMMUTABLE stops the receiver from
        // altering it.
        return PendingIntent.getActivity(context, uniqueId(), intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Returns an unbuilt builder so sendNotification can still add defaults. Auto-cancel removes
     * the notification when tapped, and BigTextStyle shows the whole body when expanded.
     * PRIORITY_MAX matters only before Android 8.0, where no channels exist.
     */
    @Suppress("DEPRECATION")
    private fun createWwtNotification(title: String?,
                                      body: String?,
                                      subtitle: String?,
                                      pendingIntent: PendingIntent?,
                                      channel: String): NotificationCompat.Builder =
        NotificationCompat.Builder(context, channel)
                .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentTitle(title)
            .setContentText(body)
            .apply {
                subtitle?.let{ setSubText(it)}
            }
            .setContentIntent(pendingIntent)
            .setColor(ContextCompat.getColor(context, R.color.blue_400))
            .setSmallIcon(R.drawable.ic_wwt_notification_logo)
            .setPriority(NotificationCompat.PRIORITY_MAX)
}
