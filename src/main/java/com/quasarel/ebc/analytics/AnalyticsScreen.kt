/*
 * Maps each tracked screen to the fixed string key that the analytics code reports as the screen
 * name.
 */
package com.quasarel.ebc.analytics

/**
 * The key, not the constant name, is what gets sent, and several differ, for example PIN_LOGIN
 * reports "token_entry" and USER_NAME_LOGIN reports "login".
 */
enum class AnalyticsScreen(val key: String) {
    AR_SERVER_ROOM("ar_server_room"),
    EXPLORE("explore"),
    ATC_MISSION("about_WWT"),
    ATTACHMENT_PREVIEW("attachment_preview"),
    CATEGORY_DETAILS("category_details"),
    CONTENT_SEARCH("content_search"),
    CREATE_ACCOUNT("account_request"),
    EDIT_PROFILE("edit_profile"),
    EVENT_ATTACHMENTS("attachment_list"),
    EVENT_DETAILS_FEEDBACK("event_net_promoter"),
    EXPLORE_THE_ATC_FLOORPLAN("explore_the_atc_floorplan"),
    FOOD_PREFERENCES("food_preferences"),
    WEB_PAGE("web_page"),
    INTERNAL_RESOURCES("internal_resources"),
    LOCATION_PERMISSION("location_permission"),
    NOTIFICATION_PERMISSION("notifications_permission"),
    PIN_LOGIN("token_entry"),
    RACK_DETAILS("rack_details"),
    REVIEW_BVR("proposed_bvr_preview"),
    SEND_MAGIC_LINK("send_magic_link"),
    SENT_MAGIC_LINK("check_your_email_for_token"),
    TOPIC_SUBSCRIPTIONS("topic_subscriptions"),
    TOPIC_DETAILS("topic_details"),
    USER_NAME_LOGIN("login"),
    WELCOME("welcome"),
    WIFI_INFO("wifi_information");
}
