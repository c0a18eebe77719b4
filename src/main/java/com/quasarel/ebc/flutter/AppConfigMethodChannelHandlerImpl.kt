package com.quasarel.ebc.flutter

import com.quasarel.ebc.AppConfig
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Answers the "com.quasarel.atc_connect/config" channel that FlutterEngineManager registers it on.
 */
internal class AppConfigMethodChannelHandlerImpl : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getConfig" -> {
                // Called by dart to get the configuration the Dart side runs against, read from
                // AppConfig at the time of the call.
                val resultSet = mapOf<String, Any?>(
                    "flutterConfigName" to AppConfig.flutterConfigName,
                    "servicesBaseUrl" to AppConfig.servicesBaseUrl,
                    "customerEngagementBaseUrl" to AppConfig.customerEngagementBaseUrl,
                    "newsFeedBaseUrl" to AppConfig.newsFeedBaseUrl,
                    "corpsiteBaseUrl" to AppConfig.corpsiteBaseUrl,
                    "hotelInfoUrl" to AppConfig.hotelInfoUrl
                )
                result.success(resultSet)
            }
        }
    }
}
