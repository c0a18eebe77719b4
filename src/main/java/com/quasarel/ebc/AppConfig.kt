/*
 * Holds mutable base URLs and a config name for the app's remote services.
 */
package com.quasarel.ebc

object AppConfig {
    var flutterConfigName = "prod"
    var baseUrl = "https://oapi.vendor.example"
    var imageBaseUrl = "https://oapi.vendor.example"
    var newsFeedBaseUrl = "https://oapi.vendor.example"
    var servicesBaseUrl = "https://oauth-api.apps.vendor.example/"
    var corpsiteBaseUrl = "https://www.vendor.example"
    /**
     * Built from baseUrl when the object initializes, so reassigning baseUrl later leaves this
     * value unchanged.
     */
    var customerEngagementBaseUrl = baseUrl + "/corporate-events/"
    var hotelInfoUrl = "https://hotel-info.vendor.example/info"
    var vimeoBaseUrl = "https://player.vimeo.com/"
}
