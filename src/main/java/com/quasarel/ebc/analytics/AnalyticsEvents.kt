/*
 * Factory functions that build analytics event objects, each with a fixed snake_case event name
 * and the parameters that event carries. Each function picks one event class (plain AnalyticsEvent
 * for name-only events, StringEvent or BooleanEvent for one keyed value, or a dedicated class for
 * events, BVRs, attachments, deep links and beacons) and forwards its arguments, sometimes in a
 * different order than it receives them. Several functions share one event name and differ only in
 * class or parameter keys, so the name alone does not tell which function made an event. Nothing
 * here holds state, and each call returns a new object.
 */
package com.quasarel.ebc.analytics

import org.joda.time.DateTime

const val VIEW_PAGE_DETAILS_EVENT_NAME = "view_page_details"

/**
 * The session UUID is required here but nullable on the matching exit factory, BeaconRangeExited.
 */
fun BeaconRangeEntered(major: Int, minor: Int, sessionUUID: String, entryTime: DateTime) = BeaconEnteredEvent(
    "beacon_range_entered", major, minor, sessionUUID, entryTime
)

// region auth
fun ViewRequestMagicToken() = AnalyticsEvent("view_request_magic_token")
/**
 * Name-only events carry no parameters when created; extra values must be written into parameters
 * afterwards, as LaunchUrl does.
 */
fun AttemptRequestMagicToken() = AnalyticsEvent("attempt_request_magic_token")
fun ViewEnterMagicToken() = AnalyticsEvent("view_enter_magic_token")
fun ViewEnterUserPass() = AnalyticsEvent("view_enter_user_pass")
fun AttemptLoginWithMagicToken() = AnalyticsEvent("attempt_login_with_magic_token")
fun AttemptLoginWithUsernameAndPassword() = AnalyticsEvent("attempt_login_with_username_and_password")
fun UserLoggedOut() = AnalyticsEvent("user_logged_out")
fun CheckInInsufficientProfileData() = AnalyticsEvent("check_in_insufficient_profile_data")
// endregion

// region walkup
fun WelcomeToWWT() = AnalyticsEvent("welcome_to_wwt_notification")
fun CreateProfile() = AnalyticsEvent("create_profile_manually")
/**
 * The screen's key, not the screen object, becomes the value under "screen_name"; a null screen
 * passes null through the safe call.
 */
fun SkipProfileSetup(screenName: AnalyticsScreen?) = StringEvent("skip_profile_setup", "screen_name", screenName?.key)
fun CompleteProfileSetup() = AnalyticsEvent("complete_profile_setup")
// endregion

// region rack spotlight
fun ShowRackAsset(rackId: Int, rackName: String, assetId: Int?, assetName: String?) = RackAssetViewEvent(rackId, rackName, assetId, assetName)
// endregion

// region lobby visitors
fun LobbyVisitorNotifiedAboutCheckIn(visitId: String, eventId: String?, eventName: String?) = VisitEvent("automatic_check_in", eventName, eventId, visitId)
fun LobbyVisitorAlreadyCheckIn() = AnalyticsEvent("lobby_visitor_already_checked_in")
fun LobbyVisitorHasNoVisit() = AnalyticsEvent("lobby_visitor_has_no_visit")
// endregion

// region email validation
fun UserEnteredBlacklistedEmail(domain: String) = StringEvent("user_entered_blacklisted_email", "domain", domain)
/**
 * The domain is passed exactly as given, with no case or whitespace normalisation here.
 */
fun UserEnteredGraylistedEmail(domain: String) = StringEvent("user_entered_graylisted_email", "domain", domain)
fun ShowPassword(isShown: Boolean) = BooleanEvent("show_password", "password_shown", isShown)
// endregion

// region connect
fun ViewConnectionDetails(userId: Long) = UserEvent("view_connection_details", userId)
// endregion

// region attachments
fun ViewEventAttachments(eventId: String, eventName: String) = EventEvent("view_event_attachment", eventName, eventId)
/**
 * Emits the same "view_event_attachment" name as ViewEventAttachments but through
 * EventAttachmentEvent with nullable fields, so the two differ only in class and parameters.
 */
fun EventViewAttachment(eventName: String?, eventId: String?, attachmentName: String?, attachmentId: String?) = EventAttachmentEvent("view_event_attachment", eventName, eventId, attachmentName, attachmentId)
/**
 * Arguments are reordered: the event name goes before the id, and the attachment name before its
 * id.
 */
fun AddEventAttachment(eventId: String, eventName: String, attachmentId: String, attachmentName: String) = EventAttachmentEvent("add_event_attachment", eventName, eventId, attachmentName, attachmentId)
fun EventDownloadAttachment(eventName: String?, eventId: String?, attachmentName: String?, attachmentId: String?) = EventAttachmentEvent("download_attachment", eventName, eventId, attachmentName, attachmentId)
/**
 * The agenda item and attachment fields may be null, while the event id and name are required.
 */
fun AddAgendaItemAttachment(eventId: String, eventName: String, agendaItemId: String?, agendaItemName: String?, attachmentId: String?, attachmentName: String?) = AgendaItemAttachmentEvent("add_agenda_attachment", eventName, eventId, agendaItemName, agendaItemId, attachmentName, attachmentId)
fun AttachmentsEnterDeleteMode(eventId: String, eventName: String) = EventEvent("enter_delete_mode", eventName, eventId)
fun AttachmentsDeleteSuccess(eventId: String, eventName: String) = EventEvent("delete_attachments_success", eventName, eventId)
// endregion

// region BVRs and other event details
fun ViewHotelInfoDetails(eventId: String, eventName: String) = EventEvent("view_hotel_details", eventName, eventId)
/**
 * Unlike the EventEvent factories, ShareWebExInfoDetails receives the event id before the event
 * name.
 */
fun ShareWebexInfo(eventId: String, eventName: String, webexName: String?, shareOption: String) = ShareWebExInfoDetails("share_webex_info_details", eventId, eventName, webexName, shareOption)
fun ViewExploreAtc() = AnalyticsEvent("view_explore_atc_floorplan")
fun ViewGoalsAndObjectives(eventId: String, eventName: String) = EventEvent("view_goals_and_objectives", eventName, eventId)
fun ViewBvrOptions(eventId: String, eventName: String) = EventEvent("view_bvr_options", eventName, eventId)
/**
 * The three BVR factories use the same class and differ only in event name; the account name may
 * be null.
 */
fun ViewBvr(eventId: String, eventName: String, accountName: String?) = BvrEvent("view_proposed_bvr", eventName, eventId, accountName)
fun ShareBvr(eventId: String, eventName: String, accountName: String?) = BvrEvent("share_bvr", eventName, eventId, accountName)
fun RequestBvr(eventId: String, eventName: String, accountName: String?) = BvrEvent("bvr_requested", eventName, eventId, accountName)
fun EventRatingDismissed(eventId: String, eventName: String) = EventEvent("event_rating_dismissed", eventName, eventId)
fun ViewAttendeeDetailTab(tabName: String) = UserDetailEvent("view_attendee_detail_tab", tabName)
/**
 * The rack name is passed before the rack id, the reverse of this function's parameters.
 */
fun ViewRackDetails(rackId: Int, rackName: String) = RackDetailsEvent("view_rack_details", rackName, rackId)
fun ViewInternalResourcesTab(tabName: String) = InternalResourcesEvent("view_internal_resources_tab", tabName)
// endregion

// region floor plan events
fun ViewFloorPlanTab(tabName: String) = StringEvent("view_floor_plan_tab", "floorplan_tab_name", tabName)
// endregion

// region Bottom nav
fun NavHome() = AnalyticsEvent("nav_home")
fun NavEvents() = AnalyticsEvent("nav_events")
fun NavAtcLabs() = AnalyticsEvent("nav_atc_labs")
fun NavProfile() = AnalyticsEvent("nav_profile")
fun NavConnect() = AnalyticsEvent("nav_connect")
// endregion

// region deep links
fun DeepLinkedMyEventsOpened(url: String, userId: Long, failedToLoad: Boolean = false) = DeepLinkedEventEvent("deep_link_opened", url, userId, null, null, failedToLoad)
/**
 * Every deep-link factory emits "deep_link_opened", so the class and its fields tell the link
 * types apart; failedToLoad defaults to false.
 */
fun DeepLinkedCategoryOpened(url: String, userId: Long, categoryId: Long?, categoryTitle: String?, failedToLoad: Boolean = false) = DeepLinkedCategoryEvent("deep_link_opened", url, userId, categoryId, categoryTitle, failedToLoad)
fun DeepLinkedTopicOpened(url: String, userId: Long, topicId: Long?, topicTitle: String?, failedToLoad: Boolean = false) = DeepLinkedTopicEvent("deep_link_opened", url, userId, topicId, topicTitle, failedToLoad)
/**
 * Content links carry no user id or failedToLoad flag, unlike the other deep-link factories.
 */
fun DeepLinkedContentOpened(url: String, pageSlug: String, pageType: String?) = DeepLinkedContentEvent("deep_link_opened", url, pageSlug, pageType)
fun DeepLinkedDiscussionOpened(url: String, discussionId: String, communitySlug: String, failedToLoad: Boolean = false) = DeepLinkedDiscussionEvent("deep_link_opened", url, discussionId, communitySlug, failedToLoad)
/**
 * Builds a plain event and fills its parameters map in apply, so the new event is returned with
 * its entries set.
 */
fun LaunchUrl(url: String, title: String?) = AnalyticsEvent("launched_url").apply {
    this.parameters["url"] = url
    // A null title leaves the "title" key absent instead of storing null.
    title?.let { this.parameters["title"] = it }
}
// endregion

// region profile
fun ViewPrivacyPolicy() = AnalyticsEvent("view_privacy_policy")
fun ViewAcceptableUsePolicy() = AnalyticsEvent("view_acceptable_use_policy")
// endregion

// region misc
fun SharePage(slug: String, pageType: String, pageTitle: String, pageId: Long, shareOption: String? = null) = PageShareEvent("share_page", slug, pageType, pageTitle, pageId, shareOption)
/**
 * Category and topic subscriptions differ by event name and by the key, "category_id" or
 * "topic_id", under which the id is stored.
 */
fun SubscribeToCategory(id: Long) = SubscribeEvent("subscribe_to_category", "category_id", id)
fun UnsubscribeFromCategory(id: Long) = SubscribeEvent("unsubscribe_from_category", "category_id", id)
fun SubscribeToTopic(id: Long) = SubscribeEvent("subscribe_to_topic", "topic_id", id)
fun UnsubscribeFromTopic(id: Long) = SubscribeEvent("unsubscribe_from_topic", "topic_id", id)
fun LoadMoreArticles() = AnalyticsEvent("load_more_articles")
fun ShowFilterTopicContentDialog() = AnalyticsEvent("filter_content_types_clicked")
fun GeofenceEntered() = AnalyticsEvent("geofence_entered")
/**
 * These three notification factories share "opened_from_notification" and differ by class or by
 * key ("event_id" or "connection_id").
 */
fun OpenedFromDiscussionNotification(discussionId: String, communitySlug: String) = OpenedFromDiscussionNotificationEvent("opened_from_notification", discussionId, communitySlug)
fun OpenedFromEventNotification(eventId: String) = StringEvent("opened_from_notification", "event_id", eventId)
fun OpenedFromConnectionNotification(connectionId: String) = StringEvent("opened_from_notification", "connection_id", connectionId)
fun BadgeFlipped() = AnalyticsEvent("badge_flipped")
/**
 * Dwell time arrives as an already formatted String, and both it and the session UUID may be null.
 */
fun BeaconRangeExited(major: Int, minor: Int, sessionUUID: String?, dwellTime: String?, exitTime: DateTime) = BeaconExitedEvent("beacon_range_exited", major, minor, sessionUUID, dwellTime, exitTime)
fun ViewCustomerAnalytics(eventId: String, eventName: String) = EventEvent("view_customer_analytics", eventName, eventId)
/**
 * SearchEvent takes the context before the query.
 */
fun SearchedFor(query: String, context: String) = SearchEvent("searched_for", context, query)
fun InviteUserToInstall(userId: Long, eventId: String, eventName: String) = InviteSingleUserToInstall("invite_user_to_install_app", eventName, eventId, userId)
// endregion
