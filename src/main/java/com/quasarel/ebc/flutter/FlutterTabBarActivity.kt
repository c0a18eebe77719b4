/*
 * Hosts the tab bar's cached Flutter engine and bridges it to native screens over one method
 * channel. configureFlutterEngine creates methodChannel and attaches the injected handler, which
 * calls back into this activity through IFlutterMethodChannelActions to open activities, log
 * analytics, fetch the messaging token and change brightness. In the other direction, the activity
 * pushes events to Dart: changes in Bluetooth, location or Do Not Disturb state, a deep link from
 * the launch intent, and onStop. methodChannel is lateinit, so each of these pushes assumes
 * configureFlutterEngine has already run.
 */
package com.quasarel.ebc.flutter

import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowInsetsController
import com.google.firebase.messaging.FirebaseMessaging
import com.quasarel.ebc.EbcFlutterActivity
import com.quasarel.ebc.analytics.AnalyticsEvent
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.analytics.InternalResourcesEvent
import com.quasarel.ebc.analytics.LaunchUrl
import com.quasarel.ebc.analytics.ViewEventAttachments
import com.quasarel.ebc.atclabs.exploretheatc.ExploreTheAtcActivity
import com.quasarel.ebc.eventdetails.EventAttachmentsActivity
import com.quasarel.ebc.eventdetails.WebPageActivity
import com.quasarel.ebc.internalresources.InternalResourcesActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class FlutterTabBarActivity : EbcFlutterActivity(), IFlutterMethodChannelActions {

    companion object {
        /**
         * The extra is read once in onCreate and then removed, so a later read of the same intent
         * does not send the link to Dart again.
         */
        const val DEEPLINK_URL_KEY = "DEEPLINK_URL_KEY"

        fun intentFor(context: Context) = Intent(context, FlutterTabBarActivity::class.java)
    }

    /**
     * Resolved lazily through Koin with this activity as the actions parameter, matching the
     * factory in flutterModule.
     */
    private val flutterMethodChannelCallHandler: FlutterMethodChannelCallHandlerImpl by inject { parametersOf(this) }

    lateinit var methodChannel: MethodChannel

    /**
     * BroadcastReceiver used to listen for changes to location, bluetooth and DND state
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // All three actions send the same argument-less call, so Dart learns only that some state
        // changed and must query which one itself.
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED,
                LocationManager.PROVIDERS_CHANGED_ACTION,
                NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED -> methodChannel.invokeMethod("permissionEnabledStatusChanged",
                    null)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bluetoothFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        val locationFilter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        val dndFilter = IntentFilter(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED)
        registerReceiver(mReceiver, bluetoothFilter)
        registerReceiver(mReceiver, locationFilter)
        registerReceiver(mReceiver, dndFilter)

        // From API 30 the status bar is painted white, and APPEARANCE_LIGHT_STATUS_BARS, set as
        // both value and mask, switches its icons to dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.window.statusBarColor = Color.WHITE
            this.window.decorView.windowInsetsController?.apply {
                // Status Bar Icon Color
                setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            }
        } else {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        intent.getStringExtra(DEEPLINK_URL_KEY)?.let {
            intent.removeExtra(DEEPLINK_URL_KEY)

            // Pass the deep link to the Flutter side after a one second delay
            Handler().postDelayed({
                // Handler() binds to the looper of the thread running onCreate, so the call is
                // sent on that thread, and Dart receives the URL under the key "url".
                methodChannel.invokeMethod(
                    "viewDeepLink",
                    mapOf(
                        "url" to it
                    )
                )
            }, 1000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // One call is enough: unregistering removes every filter registered for mReceiver,
        // including all three from onCreate.
        unregisterReceiver(mReceiver)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // The channel name must match the one the Dart side opens, or calls in either direction go
        // unanswered.
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.quasarel.atc_connect/methods")
        methodChannel.setMethodCallHandler(flutterMethodChannelCallHandler)

        // The same handler is also added as an engine plugin, so it must implement FlutterPlugin.
        // The cached engine keeps one plugin per class: the handler of an earlier tab bar goes first.
        flutterEngine.plugins.remove(FlutterMethodChannelCallHandlerImpl::class.java)
        flutterEngine.plugins.add(flutterMethodChannelCallHandler)
    }

    /**
     * Tab bar instances share the engine stored under this id, which is why configureFlutterEngine
     * replaces any handler plugin left on it.
     */
    override fun getCachedEngineId(): String? {
        return FlutterEngineManagerFactory.flutterEngineManager.tabBarEngineId
    }

    /**
     * A pop request from the Dart navigator is treated as the system back action.
     */
    override fun onNavigatorPop() = onBackPressed()

    override fun onEventAttachmentsTapped(
        eventId: String,
        eventTitle: String,
        eventPrivacySettings: String,
        disableExternalAttachmentUpload: Boolean
    ) {
        // The same event object is logged and also carried in the intent to the attachments
        // screen.
        val event = ViewEventAttachments(eventId, eventTitle)
        launchActivity(
            event,
            EventAttachmentsActivity.intentFor(
                context = this,
                eventId = eventId,
                eventTitle = eventTitle,
                eventPrivacySettings = eventPrivacySettings,
                disableExternalAttachmentUpload = disableExternalAttachmentUpload,
                analyticsEvent = event
            )
        )
    }

    /**
     * Logging runs before startActivity, so the event is recorded even if starting the activity
     * throws.
     */
    private fun launchActivity(
        analyticsEvent: AnalyticsEvent,
        intent: Intent
    ) {
        AnalyticsFactory.analytics.log(analyticsEvent)
        startActivity(intent)
    }

    override fun onInternalResourcesTapped(eventId: String, eventTitle: String) {
        launchActivity(
            analyticsEvent = InternalResourcesEvent("view_internal_resources", eventTitle),
            intent = InternalResourcesActivity.intentFor(this, eventId, eventTitle)
        )
    }

    /**
     * Unlike the other launches, this one logs no analytics event.
     */
    override fun onExploreTheAtcTapped() {
        val intent = Intent(this, ExploreTheAtcActivity::class.java)
        startActivity(intent)
    }

    override fun fetchFirebaseMessagingToken(callback: (Result<String>) -> Unit) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (it.isComplete) {
                // The callback runs only once the task is complete; runCatching turns the
                // exception from reading a failed task's result into Result.failure instead of
                // letting it escape.
                callback(runCatching { it.result })
            }
        }
    }

    override fun launchUrl(url: String, title: String?) {
        // The LaunchUrl event is logged and also handed to WebPageActivity.
        val eventDetailsLink = LaunchUrl(url, title)
        launchActivity(
            eventDetailsLink,
            WebPageActivity.intentFor(
                this,
                url,
                title,
                eventDetailsLink
            )
        )
    }

    override fun increaseBrightness() {
        val layoutParams = window?.attributes
        // A value of 1f sets full brightness for this window only, and the attributes must be
        // reassigned for the change to take effect.
        layoutParams?.screenBrightness = 1f
        window?.attributes = layoutParams
    }

    override fun returnBrightnessToDefault() {
        val layoutParams = window?.attributes
        // A value of -1f removes the window's override, so the system brightness setting applies
        // again.
        layoutParams?.screenBrightness = -1f
        window?.attributes = layoutParams
    }

    override fun onStop() {
        super.onStop()
        // Dart is told each time the activity stops, including when another native screen is
        // opened on top of it.
        methodChannel.invokeMethod("onStop", null)
    }
}
