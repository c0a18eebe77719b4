/*
 * Lists the native actions the tab bar's method channel handler can trigger: back navigation,
 * opening native screens, fetching the push token through a Result callback, and screen
 * brightness. FlutterTabBarActivity implements it.
 */
package com.quasarel.ebc.flutter

interface IFlutterMethodChannelActions {
    fun onNavigatorPop()
    fun onEventAttachmentsTapped(
        eventId: String,
        eventTitle: String,
        eventPrivacySettings: String,
        disableExternalAttachmentUpload: Boolean
    )
    fun onInternalResourcesTapped(eventId: String, eventTitle: String)
    fun onExploreTheAtcTapped()
    fun fetchFirebaseMessagingToken(callback: (Result<String>) -> Unit)
    fun launchUrl(url: String, title: String?)
    fun increaseBrightness()
    fun returnBrightnessToDefault()
}
