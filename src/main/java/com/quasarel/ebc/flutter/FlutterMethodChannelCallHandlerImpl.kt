/*
 * Answers Flutter method calls by name and sends each outcome back through the MethodChannel
 * result. Permission queries go to the shared AppPermissionWrapperFactory wrapper, while URL
 * launches, event taps, brightness changes and messaging-token fetches are delegated to the
 * optional IFlutterMethodChannelActions. As a FlutterPlugin it holds the application context only
 * between attach and detach, and fetchVersionAndBuildNumbers reads package info through that
 * context. When no actions delegate is given, calls that need arguments answer false, while the
 * explore and brightness calls still answer true.
 */
package com.quasarel.ebc.flutter

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import com.quasarel.ebc.AppPermissionWrapperFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

internal class FlutterMethodChannelCallHandlerImpl(
    private val flutterMethodChannelActions: IFlutterMethodChannelActions?
    ) : MethodChannel.MethodCallHandler, FlutterPlugin {

    /**
     * Non-null only between onAttachedToEngine and onDetachedFromEngine, so
     * fetchVersionAndBuildNumbers must run while attached or its !! throws NullPointerException.
     */
    private var applicationContext: Context? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        applicationContext = binding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        applicationContext = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "subscribeToNotifications" -> result.success(null)
            "isNotificationEnabled" -> {
                val isNotificationEnabled = AppPermissionWrapperFactory.appPermissionWrapper.isNotificationEnabled()
                result.success(isNotificationEnabled)
            }
            "isBluetoothEnabled" -> {
                val isBluetoothEnabled = AppPermissionWrapperFactory.appPermissionWrapper.isBluetoothEnabled()
                result.success(isBluetoothEnabled)
            }
            "registerForRegionMonitoring" -> {
                // no-op for Android
                result.success(null)
            }
            "launchUrl" -> {
                // A call with no arguments or no actions delegate answers false instead of
                // reaching the casts below.
                if(call.arguments != null && this.flutterMethodChannelActions != null) {
                    // The standard codec decodes a Dart map as a HashMap; any other argument type
                    // throws ClassCastException.
                    val arguments = call.arguments as HashMap<*, *>
                    // Both keys may be absent or null, but only url is required, and a null title
                    // is passed on unchanged.
                    val url = arguments["url"] as String?
                    val title = arguments["title"] as String?

                    if(url != null) {
                        // The reply is true once the URL is handed to the delegate; it does not
                        // report whether the URL actually opened.
                        this.flutterMethodChannelActions.launchUrl(url, title)
                        result.success(true)
                    }
                    else {
                        result.success(false)
                    }
                }
                else {
                    result.success(false)
                }
            }
            "eventInternalResourcesTapped" -> {
                if(call.arguments != null && this.flutterMethodChannelActions != null) {
                    val arguments = call.arguments as HashMap<*, *>
                    // Unlike launchUrl, these values are cast to non-null String, so a missing or
                    // null eventId or eventTitle throws.
                    val eventId = arguments["eventId"] as String
                    val eventTitle = arguments["eventTitle"] as String

                    this.flutterMethodChannelActions.onInternalResourcesTapped(eventId, eventTitle)
                    result.success(true)
                }
                else {
                    result.success(false)
                }
            }
            "eventAttachmentsTapped" -> {
                if(call.arguments != null && this.flutterMethodChannelActions != null) {
                    val arguments = call.arguments as HashMap<*, *>
                    val eventId = arguments["eventId"] as String
                    val eventTitle = arguments["eventTitle"] as String
                    val eventPrivacySettings = arguments["eventPrivacySettings"] as String
                    // This must arrive as a Dart bool; a missing key throws just like the string
                    // casts above.
                    val disableExternalAttachmentUpload = arguments["disableExternalAttachmentUpload"] as Boolean

                    this.flutterMethodChannelActions.onEventAttachmentsTapped(eventId, eventTitle, eventPrivacySettings, disableExternalAttachmentUpload)
                    result.success(true)
                }
                else {
                    result.success(false)
                }
            }
            "exploreTheAtcTapped" -> {
                if(this.flutterMethodChannelActions != null) {
                    this.flutterMethodChannelActions.onExploreTheAtcTapped()
                }

                // Answers true even without a delegate, so Dart cannot tell whether the action
                // ran.
                result.success(true)
            }
            "turnBrightnessUp" -> {
                if(this.flutterMethodChannelActions != null) {
                    this.flutterMethodChannelActions.increaseBrightness()
                }

                result.success(true)
            }
            "returnBrightnessToDefault" -> {
                if(this.flutterMethodChannelActions != null) {
                    this.flutterMethodChannelActions.returnBrightnessToDefault()
                }

                result.success(true)
            }
            "fetchFirebaseMessagingToken" -> {
                // The result is delivered asynchronously by the callback
                if(this.flutterMethodChannelActions != null) {
                    // The callback receives a Kotlin Result: success sends the token, and failure
                    // replies with the error code "Token not fetched" and the exception message.
                    this.flutterMethodChannelActions.fetchFirebaseMessagingToken(){ token->
                        token.onSuccess { result.success(it) }.onFailure { result.error("Token not fetched", it.message, null) }
                    }

                    // Returns without replying, because the reply comes later from the callback.
                    return@onMethodCall
                }

                return@onMethodCall
            }
            "fetchVersionAndBuildNumbers" -> {
                try {
                    // A flags value of 0 asks for basic package info only.
                    val packageInfo = applicationContext!!.packageManager.getPackageInfo(applicationContext!!.packageName, 0)
                    val map = HashMap<String,String?>()
                    map["version"] = packageInfo.versionName
                    // PackageInfoCompat picks the long version code on API levels that have it and
                    // falls back to versionCode otherwise; the value is sent as a string.
                    map["buildNumber"] = PackageInfoCompat.getLongVersionCode(packageInfo).toString()
                    result.success(map)
                } catch (e:PackageManager.NameNotFoundException){
                    // Dart receives this as a PlatformException with the code "Name not found".
                    result.error( "Name not found", e.message, null)
                }

            }
        }
    }
}
