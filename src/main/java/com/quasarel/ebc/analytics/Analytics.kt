/*
 * Declares the tracking contract the app reports to: user identity, screen changes together with
 * their Activity, logged AnalyticsEvent objects, handled errors tagged by Key, and a barcode user
 * property. It also holds the Key enum, the ScreenEvent wrapper and string constants for property
 * and error field names. None of the functions has a default body, so what each call records and
 * in what order depends entirely on the implementing class.
 */
package com.quasarel.ebc.analytics

import android.app.Activity

import com.quasarel.ebc.data.UserDto

/**
 * Analytics tracking interface.
 */
interface Analytics {

    // region Actions
    fun clearUser()
    fun setUser(user: UserDto)

    fun screenChanged(screenEvent: ScreenEvent, activity: Activity)

    fun log(event: AnalyticsEvent)

    // endregion

    // region Errors
    fun handledError(key: Key, message: String)
    fun handledError(key: Key, throwable: Throwable)
    /**
     * This overload takes both a message and a throwable under one Key. The two overloads above
     * take only one of them.
     */
    fun handledError(key: Key, message: String, throwable: Throwable)
    // endregion

    // region User properties
    fun setUserBarcode(hasBarcode: Boolean)
    // endregion

    enum class Key {
        USER_LOGIN_ERROR,
        USER_PERK_LOAD_ERROR,
        PIN_LOGIN_ERROR,
        LOAD_ATTACHMENTS_ERROR,
        ATTACHMENT_DOWNLOAD_ERROR,
        ATTACHMENT_DELETE_ERROR,
        BVR_DOWNLOAD_ERROR,
        WEB_PAGE_ERROR,
        AGENDA_ITEMS_REQUEST_ERROR,
        AGENDA_ITEM_REQUEST_ERROR,
        UNKNOWN_REQUEST_ERROR,
        NEWS_FEED_REQUEST_ERROR,
        ATC_LAB_REQUEST_ERROR,
        USER_BY_USER_ID_REQUEST_ERROR,
        UPDATE_USER_PROFILE_ERROR,
        SYSTEM_PREF_REQUEST_ERROR,
        LOAD_EVENTS_ERROR,
        LOAD_EVENT_ERROR,
        GENERATE_BARCODE_ERROR,
        VISIT_REQUEST_ERROR,
        GOOGLE_SERVICES_ERROR,
        CHECK_IN_ERROR,
        ADD_BOOKMARK_ERROR,
        REMOVE_BOOKMARK_ERROR,
        BEACON_SCANNING_ERROR,
        UNSEEN_PERKS_ERROR
    }

    /**
     * params defaults to null and is replaced by a fresh AnalyticsParameters. So parameters is
     * never null, and each ScreenEvent built without params gets its own instance instead of
     * sharing one.
     */
    class ScreenEvent(val screen: AnalyticsScreen, params: AnalyticsParameters? = null) {
        val parameters = params ?: AnalyticsParameters()
    }

    companion object {

        const val VERSION = 1
        const val IS_BLUETOOTH_ENABLED_PROPERTY = "is_bluetooth_enabled"
        const val HAS_NETWORK_CONNECTION_PROPERTY = "has_network_connection"
        const val NETWORK_SSID_PROPERTY = "network_ssid"
        const val NETWORK_IP_PROPERTY = "network_ip"
        const val HAS_FOREGROUND_LOCATION_PERMISSION_PROPERTY =
            "has_foreground_loc_perm"
        const val HAS_BACKGROUND_LOCATION_PERMISSION_PROPERTY = "has_background_loc_perm"
        const val IS_LOCATION_ENABLED_PROPERTY = "is_loc_enabled"
        const val IS_NOTIFICATIONS_ENABLED_PROPERTY = "is_notification_enabled"
        const val IS_INTERNAL_USER_PROPERTY = "is_internal_user"

        const val ERROR_MESSAGE = "error_message"
        const val EXCEPTION_CLASS = "exception_class"
        const val EXCEPTION_MESSAGE = "exception_message"
    }
}
