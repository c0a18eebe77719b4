/*
 * Defines a Parcelable analytics event made of a name and an AnalyticsParameters holder, plus
 * top-level builders that create one event kind each. Every builder creates the event and fills it
 * inside apply. Required values are set directly, while optional ones go through putIfNotNull or
 * putIfTrue, so an absent value leaves no key at all. Parceling writes the name and then the
 * parameters as a Bundle, and the Parcel constructor reads them back in that same order. equals
 * and hashCode rest on the name and on AnalyticsParameters' own equality.
 */
package com.quasarel.ebc.analytics

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale
import org.joda.time.DateTime

class AnalyticsEvent(val name: String, val parameters: AnalyticsParameters = AnalyticsParameters()) :
    Parcelable {

    /**
     * Reads in the order writeToParcel wrote: the string first, then the bundle. A null string
     * becomes the text "null" through Kotlin's nullable toString, while a missing bundle throws at
     * the !! assertion.
     */
    constructor(source: Parcel) : this(
        source.readString().toString(),
        AnalyticsParameters.fromBundle(source.readBundle()!!)
    )

    override fun toString(): String {
        return "AnalyticsEvent $name: $parameters"
    }

    /**
     * The identity test is only a shortcut. Otherwise the type, the name and the parameters must
     * all match, and these are the same two fields that hashCode combines.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is AnalyticsEvent) {
            return false
        }

        if (name != other.name) {
            return false
        }

        if (parameters != other.parameters) {
            return false
        }

        return true
    }

    /**
     * Uses the usual 31 multiplier with wrapping Int arithmetic. For example, a name hash of 2 and
     * a parameters hash of 5 give 31 * 2 + 5 = 67.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + parameters.hashCode()
        return result
    }

    /**
     * Accepts any value type, so Int and Long values from the builders below land here. Only null
     * is skipped, so the key is left out instead of stored empty.
     */
    fun putIfNotNull(parameterKey: String, parameter: Any?) {
        if (parameter != null) {
            parameters.put(parameterKey, parameter)
        }
    }

    /**
     * Stores the flag only when it is true, so a false value and an absent key look the same to
     * anyone reading the parameters. For example, failedToLoad = false leaves
     * deep_link_failed_to_load out.
     */
    fun putIfTrue(parameterKey: String, parameter: Boolean) {
        if (parameter) {
            parameters.put(parameterKey, parameter)
        }
    }

    /**
     * Must stay in step with the Parcel constructor above. Changing the order or the types on only
     * one side breaks reading.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeBundle(parameters.toBundle())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        const val ANALYTIC_EVENT_KEY =
            "ANALYTIC_EVENT_KEY"

        @JvmField
        val CREATOR: Parcelable.Creator<AnalyticsEvent> =
            object : Parcelable.Creator<AnalyticsEvent> {
                override fun createFromParcel(source: Parcel): AnalyticsEvent {
                    return AnalyticsEvent(source)
                }

                override fun newArray(size: Int): Array<AnalyticsEvent?> {
                    return arrayOfNulls(size)
                }
            }
    }
}

/**
 * String-only counterpart for code holding the AnalyticsParameters directly, as PageShareEvent
 * does. It keeps the same rule of skipping null values.
 */
internal fun AnalyticsParameters.putIfNotNull(key: String, value: String?) {
    if (value != null) {
        put(key, value)
    }
}

/**
 * event_id is always set, and event_name only when it is given. EventRatingEvent and PerkEvent
 * build on this function, so any change here reaches them too.
 */
internal fun EventEvent(
    type: String,
    eventName: String?,
    eventId: String
): AnalyticsEvent = AnalyticsEvent(type).apply {
    parameters["event_id"] = eventId
    putIfNotNull("event_name", eventName)
}

internal fun AgendaEvent(
    type: String,
    eventName: String? = null,
    eventId: String,
    agendaItemId: String,
    agendaItemName: String? = null
): AnalyticsEvent = AnalyticsEvent(type).apply {
    parameters["event_id"] = eventId
    parameters["agenda_item_id"] = agendaItemId
    putIfNotNull("event_name", eventName)
    putIfNotNull("agenda_item_name", agendaItemName)
}

/**
 * Every field is optional here, so an event can carry its name alone. ratingValue is an Int and
 * goes through the member putIfNotNull that accepts any type.
 */
internal fun AgendaRatingEvent(
    type: String,
    ratingValue: Int? = null,
    eventName: String? = null,
    eventId: String?,
    agendaItemId: String?,
    agendaItemName: String? = null
): AnalyticsEvent = AnalyticsEvent(type).apply {
    putIfNotNull("event_id", eventId)
    putIfNotNull("agenda_item_id", agendaItemId)
    putIfNotNull("event_name", eventName)
    putIfNotNull("agenda_item_name", agendaItemName)
    putIfNotNull("rating_value", ratingValue)
}

internal fun AgendaRatingDismissedEvent(
    type: String,
    eventId: String?,
    agendaItemId: String?
): AnalyticsEvent = AnalyticsEvent(type).apply {
    putIfNotNull("event_id", eventId)
    putIfNotNull("agenda_item_id", agendaItemId)
}

/**
 * The attachment id and name are always present, and document_id only when it is known.
 */
internal fun AttachmentEvent(
    type: String,
    attachmentId: String,
    attachmentName: String,
    documentId: String?
): AnalyticsEvent = AnalyticsEvent(type).apply {
    parameters["attachment_id"] = attachmentId
    parameters["attachment_name"] = attachmentName
    putIfNotNull("document_id", documentId)
}

/**
 * Built on EventEvent, so its keys are event_id, event_name and then rating_value. eventName is
 * non-null here and is therefore always stored.
 */
internal fun EventRatingEvent(
    type: String,
    eventName: String,
    eventId: String,
    rating: Int
): AnalyticsEvent = EventEvent(type, eventName, eventId).apply {
    parameters["rating_value"] = rating
}

internal fun EventAttachmentEvent(
    type: String,
    eventName: String?,
    eventId: String?,
    attachmentName: String?,
    attachmentId: String?
): AnalyticsEvent = AnalyticsEvent(type).apply {
    putIfNotNull("event_id", eventId)
    putIfNotNull("event_name", eventName)
    putIfNotNull("attachment_id", attachmentId)
    putIfNotNull("attachment_name", attachmentName)
}

/**
 * All six fields are optional. A call with only nulls yields an event with no parameters.
 */
internal fun AgendaItemAttachmentEvent(
    type: String,
    eventName: String?,
    eventId: String?,
    agendaItemName: String?,
    agendaItemId: String?,
    attachmentName: String?,
    attachmentId: String?
): AnalyticsEvent = AnalyticsEvent(type).apply {
    putIfNotNull("event_id", eventId)
    putIfNotNull("event_name", eventName)
    putIfNotNull("agenda_item_id", agendaItemId)
    putIfNotNull("agenda_item_name", agendaItemName)
    putIfNotNull("attachment_id", attachmentId)
    putIfNotNull("attachment_name", attachmentName)
}

/**
 * Uses the same keys as AgendaItemAttachmentEvent, but takes non-null arguments, so all six keys
 * are always present.
 */
internal fun AgendaAttachmentEvent(
    type: String,
    eventName: String,
    eventId: String,
    agendaItemName: String,
    agendaItemId: String,
    attachmentName: String,
    attachmentId: String
): AnalyticsEvent = AnalyticsEvent(type).apply {
    parameters["event_id"] = eventId
    parameters["event_name"] = eventName
    parameters["agenda_item_id"] = agendaItemId
    parameters["agenda_item_name"] = agendaItemName
    parameters["attachment_id"] = attachmentId
    parameters["attachment_name"] = attachmentName
}

internal fun UserEvent(
    type: String,
    eventName: String,
    eventId: String,
    userId: Long,
    agendaItemId: String? = null,
    agendaItemName: String? = null
): AnalyticsEvent = AnalyticsEvent(type).apply {
    parameters["event_id"] = eventId
    parameters["event_name"] = eventName
    parameters["user_id"] = userId
    putIfNotNull("agenda_item_id", agendaItemId)
    putIfNotNull("agenda_item_name", agendaItemName)
}

/**
 * Overload for the user-only case, which carries just user_id.
 */
internal fun UserEvent(
    type: String,
    userId: Long
): AnalyticsEvent = AnalyticsEvent(type).apply {
    parameters["user_id"] = userId
}

internal fun PerkEvent(
    type: String,
    perkName: String,
    perkId: String,
    eventName: String,
    eventId: String
): AnalyticsEvent = EventEvent(type, eventName, eventId).apply {
    parameters["perk_id"] = perkId
    parameters["perk_name"] = perkName
}

internal fun RackDetailsEvent(
    type: String,
    rackName: String,
    rackId: Int
): AnalyticsEvent = AnalyticsEvent(type).apply {
    parameters["rack_id"] = rackId
    parameters["rack_name"] = rackName
}

/**
 * Chains through PerkEvent and EventEvent. The result holds event_id, event_name, perk_id,
 * perk_name and user_id, with user_id added last.
 */
internal fun GrantPerkEvent(
    type: String,
    perkName: String,
    perkId: String,
    userId: Long,
    eventName: String,
    eventId: String
): AnalyticsEvent = PerkEvent(type, perkName, perkId, eventName, eventId).apply {
    parameters["user_id"] = userId
}

/**
 * The caller picks the key. Unlike putIfTrue, a false value is still stored.
 */
internal fun BooleanEvent(
    type: String,
    key: String,
    value: Boolean
): AnalyticsEvent = AnalyticsEvent(type).apply {
    parameters[key] = value
}

/**
 * webex_expanded is stored for both true and false, while webex_name is left out when it is null.
 */
internal fun WebExEventExpanded(
    type: String,
    eventName: String,
    eventId: String,
    webexName: String?,
    webExShown: Boolean
): AnalyticsEvent = AnalyticsEvent(type).apply {
    this.parameters["event_id"] = eventId
    this.parameters["event_name"] = eventName
    this.putIfNotNull("webex_name", webexName)
    this.parameters["webex_expanded"] = webExShown
}

internal fun WebExEvent(
    type: String,
    eventName: String,
    eventId: String,
    webexName: String?
): AnalyticsEvent = AnalyticsEvent(type).apply {
    this.parameters["event_id"] = eventId
    this.parameters["event_name"] = eventName
    this.putIfNotNull("webex_name", webexName)
}

internal fun VideoEvent(
    type: String,
    pageId: Long,
    pageTitle: String,
    pageSlug: String,
    pageType: String
): AnalyticsEvent = AnalyticsEvent(type).apply {
    this.parameters["page_id"] = pageId
    this.parameters["page_title"] = pageTitle
    this.parameters["page_slug"] = pageSlug
    this.parameters["page_type"] = pageType
}

internal fun PageShareEvent(
    type: String,
    slug: String,
    pageType: String,
    pageTitle: String,
    pageId: Long,
    shareOption: String?
): AnalyticsEvent = AnalyticsEvent(type).apply {
    this.parameters["page_type"] = pageType
    this.parameters["page_slug"] = slug
    this.parameters["page_title"] = pageTitle
    this.parameters["page_id"] = pageId
    this.parameters.putIfNotNull("share_option", shareOption)
}

internal fun VisitEvent(
    name: String,
    eventName: String?,
    eventId: String?,
    visitId: String
): AnalyticsEvent = AnalyticsEvent(name).apply {
    parameters["visit_id"] = visitId
    putIfNotNull("event_id", eventId)
    putIfNotNull("event_name", eventName)
}

internal fun AuthorEvent(
    type: String,
    userId: Long,
    pageId: Long,
    pageSlug: String,
    pageName: String,
    pageType: String
): AnalyticsEvent = AnalyticsEvent(type).apply {
    this.parameters["user_id"] = userId
    this.parameters["page_id"] = pageId
    this.parameters["page_slug"] = pageSlug
    this.parameters["page_name"] = pageName
    this.parameters["page_type"] = pageType
}

internal fun SearchEvent(
    type: String,
    context: String,
    query: String
): AnalyticsEvent = AnalyticsEvent(type).apply {
    this.parameters["query"] = query
    this.parameters["context"] = context
}

/**
 * The parameter key is the subscriptionType text itself, so the key name changes from call to call
 * and the id is its value.
 */
internal fun SubscribeEvent(
    type: String,
    subscriptionType: String,
    id: Long
): AnalyticsEvent = AnalyticsEvent(type).apply {
    parameters[subscriptionType] = id
}

internal fun ConnectionEvent(
    type: String,
    tab: String
): AnalyticsEvent = AnalyticsEvent(type).apply {
    this.parameters["connections_tab_name"] = tab
}

internal fun UserDetailEvent(
    type: String,
    tabName: String
): AnalyticsEvent = AnalyticsEvent(type).apply {
    this.parameters["attendee_detail_tab_name"] = tabName
}

/**
 * Uses the keys userId, eventId and eventName, which do not match the snake_case keys such as
 * user_id and event_id in the other builders.
 */
internal fun InviteSingleUserToInstall(
    type: String,
    eventName: String,
    eventId: String,
    userId: Long
): AnalyticsEvent = AnalyticsEvent(type).apply {
    this.parameters["userId"] = userId
    this.parameters["eventId"] = eventId
    this.parameters["eventName"] = eventName
}

internal fun InternalResourcesEvent(
    type: String,
    tabName: String
): AnalyticsEvent = AnalyticsEvent(type).apply {
    this.parameters["internal_resources_tab_name"] = tabName
}

/**
 * The event name is fixed. id, title and contributorId are non-null, so only category_id can be
 * missing.
 */
internal fun AreaOfExpertiseClickEvent(
    title: String,
    id: Long,
    categoryId: String?,
    contributorId: Long
): AnalyticsEvent = AnalyticsEvent("view_area_of_expertise")
    .apply {
        this.putIfNotNull("topic_id", id)
        this.putIfNotNull("topic_title", title)
        this.putIfNotNull("category_id", categoryId)
        this.putIfNotNull("user_id", contributorId)
    }

internal fun TopicClickEvent(
    title: String,
    id: Long,
    categoryId: String?
): AnalyticsEvent = AnalyticsEvent("view_topic_details")
    .apply {
        this.putIfNotNull("topic_id", id)
        this.putIfNotNull("topic_title", title)
        this.putIfNotNull("category_id", categoryId)
    }

/**
 * category_id is always stored, and category_title only when a title exists.
 */
internal fun CategoryClickEvent(
    title: String?,
    categoryId: Long
): AnalyticsEvent = AnalyticsEvent("view_category_details")
    .apply {
        this.putIfNotNull("category_title", title)
        this.putIfNotNull("category_id", categoryId)
    }

/**
 * event_id is written straight to the parameters, and only the name fields are optional.
 */
internal fun BvrEvent(
    type: String,
    eventName: String?,
    eventId: String,
    accountName: String?
): AnalyticsEvent  = AnalyticsEvent(type)
    .apply {
        this.parameters.put("event_id", eventId)
        this.putIfNotNull("event_name", eventName)
        this.putIfNotNull("account_name", accountName)
    }

internal fun FilterTopicContentEvent(
    pageType: String
): AnalyticsEvent = AnalyticsEvent("filter_content_types")
    .apply {
        this.parameters["content_type"] = pageType.lowercase(Locale.ROOT)
    }

/**
 * When value is null, the event carries no parameters at all.
 */
internal fun StringEvent(type: String, key: String, value: String?): AnalyticsEvent {
    return AnalyticsEvent(type).apply {
        putIfNotNull(key, value)
    }
}

/**
 * Both fields are optional, and the return type is inferred as AnalyticsEvent.
 */
internal fun RackAssetDownloadFailedEvent(
    assetId: String?,
    assetURL: String?
) = AnalyticsEvent("rack_asset_download_failed")
    .apply {
        this.putIfNotNull("asset_id", assetId)
        this.putIfNotNull("asset_url", assetURL)
    }

/**
 * The rack fields are always present, while asset_id and asset_model_name appear only when they
 * are known.
 */
internal fun RackAssetViewEvent(
    rackId: Int,
    rackName: String,
    assetId: Int?,
    assetName: String?
) = AnalyticsEvent("view_rack_asset_details")
    .apply {
        this.putIfNotNull("rack_id", rackId)
        this.putIfNotNull("rack_name", rackName)
        this.putIfNotNull("asset_id", assetId)
        this.putIfNotNull("asset_model_name", assetName)
    }


internal fun ShareWebExInfoDetails(
    type: String,
    eventId: String, eventName: String, webexName: String?, shareOption: String
): AnalyticsEvent = AnalyticsEvent(type).apply {
    parameters["event_id"] = eventId
    parameters["event_name"] = eventName
    putIfNotNull("webex_name", webexName)
    parameters["share_option"] = shareOption
}

/**
 * event_id and event_name may be missing when the link could not be resolved, and the failure flag
 * is added only when it is true.
 */
internal fun DeepLinkedEventEvent(
    type: String,
    url: String,
    userId: Long,
    eventId: String?,
    eventName: String?,
    failedToLoad: Boolean
) = AnalyticsEvent(type).apply {
    this.parameters["deep_link_url"] = url
    this.parameters["user_id"] = userId
    this.putIfNotNull("event_id", eventId)
    this.putIfNotNull("event_name", eventName)
    this.putIfTrue("deep_link_failed_to_load", failedToLoad)
}

internal fun DeepLinkedDiscussionEvent(
    type: String,
    url: String,
    discussionId: String,
    communitySlug: String,
    failedToLoad: Boolean
) = AnalyticsEvent(type).apply {
    this.parameters["deep_link_url"] = url
    this.parameters["discussion_id"] = discussionId
    this.parameters["community_slug"] = communitySlug
    this.putIfTrue("deep_link_failed_to_load", failedToLoad)
}

internal fun OpenedFromDiscussionNotificationEvent(
    type: String,
    discussionId: String,
    communitySlug: String
) = AnalyticsEvent(type).apply {
    this.parameters["discussion_id"] = discussionId
    this.parameters["community_slug"] = communitySlug
}

/**
 * categoryTitle is stored under the key category_name, not category_title as in
 * CategoryClickEvent.
 */
internal fun DeepLinkedCategoryEvent(
    type: String,
    url: String,
    userId: Long,
    categoryId: Long?,
    categoryTitle: String?,
    failedToLoad: Boolean
) = AnalyticsEvent(type).apply {
    this.parameters["deep_link_url"] = url
    this.parameters["user_id"] = userId
    this.putIfNotNull("category_id", categoryId)
    this.putIfNotNull("category_name", categoryTitle)
    this.putIfTrue("deep_link_failed_to_load", failedToLoad)
}

internal fun DeepLinkedTopicEvent(
    type: String,
    url: String,
    userId: Long,
    topicId: Long?,
    topicTitle: String?,
    failedToLoad: Boolean
) = AnalyticsEvent(type).apply {
    this.parameters["deep_link_url"] = url
    this.parameters["user_id"] = userId
    this.putIfNotNull("topic_id", topicId)
    this.putIfNotNull("topic_name", topicTitle)
    this.putIfTrue("deep_link_failed_to_load", failedToLoad)
}

/**
 * Unlike the other deep-link builders, this one records no user and no failure flag.
 */
internal fun DeepLinkedContentEvent(
    type: String,
    url: String,
    pageSlug: String,
    pageType: String?
) = AnalyticsEvent(type).apply {
    this.parameters["deep_link_url"] = url
    this.parameters["page_slug"] = pageSlug
    this.putIfNotNull("page_type", pageType)
}

/**
 * entry_time holds Joda's DateTime.toString() result, which is ISO 8601 text with the zone offset.
 */
internal fun BeaconEnteredEvent(
    type: String,
    major: Int,
    minor: Int,
    sessionUUID: String,
    entryTime: DateTime
) = AnalyticsEvent(type).apply {
    this.parameters["major"] = major
    this.parameters["minor"] = minor
    this.parameters["sessionUUID"] = sessionUUID
    this.parameters["entry_time"] = entryTime.toString()
}

/**
 * Nullable values are set directly instead of through putIfNotNull, so every key is written even
 * when its value is null. exit_time uses the same text format as entry_time.
 */
internal fun BeaconExitedEvent(
    type: String,
    major: Int?,
    minor: Int?,
    sessionUUID: String?,
    dwellTime: String?,
    exitTime: DateTime
) = AnalyticsEvent(type).apply {
    this.parameters["major"] = major
    this.parameters["minor"] = minor
    this.parameters["sessionUUID"] = sessionUUID
    this.parameters["dwellTime"] = dwellTime
    this.parameters["exit_time"] = exitTime.toString()
}
