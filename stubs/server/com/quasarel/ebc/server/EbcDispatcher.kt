/**
 * Stand-in for the app's backend (not served here): answers every endpoint the app calls, computed
 * from [ServerState], in the JSON shapes of the app's Gson DTOs.
 */
package com.quasarel.ebc.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Date
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer

/**
 * Routes by method and path. Paths under "corporate-events/", "guest-registration-api/",
 * "corpsite/" and "attachments-api/" need "Authorization: bearer <access token>" of a live
 * session (401 otherwise); login, Vimeo and image paths are public. [root] is the server's own
 * URL without a trailing slash, for the absolute URLs it hands out. One request is answered at a
 * time.
 */
class EbcDispatcher(private val stateOf: () -> ServerState, private val root: String) : Dispatcher() {

    /** The state of the request being answered. */
    private lateinit var state: ServerState

    /** Dates go out as ISO 8601, which the app's default Gson reads. */
    private val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create()

    /** The app's own Gson settings, to read what it sends (dates in its default format). */
    private val appGson = Gson()

    private class Call(val request: RecordedRequest, val params: Map<String, String>, val caller: User?) {
        val me get() = caller!!
        fun query(name: String) = request.requestUrl?.queryParameter(name)
        fun body(): JsonObject = JsonParser.parseString(request.body.clone().readUtf8()).asJsonObject
    }

    private class Route(val method: String, pattern: String, val public: Boolean, val handle: (Call) -> MockResponse) {
        private val segments = pattern.split("/")

        /** Path parameters by name, "**" taking the rest of the path; null when the path differs. */
        fun match(method: String, path: List<String>): Map<String, String>? {
            if (method != this.method) return null
            val params = mutableMapOf<String, String>()
            segments.forEachIndexed { i, segment ->
                when {
                    segment == "**" -> return params.apply { put("**", path.drop(i).joinToString("/")) }
                    i >= path.size -> return null
                    segment.startsWith("{") -> params[segment.trim('{', '}')] = path[i]
                    segment != path[i] -> return null
                }
            }
            return if (path.size == segments.size) params else null
        }
    }

    private val routes = listOf(
        // Login server (AppConfig.servicesBaseUrl)
        Route("POST", "login", true) { login(it) { user, credentials -> user.password == credentials.str("password") } },
        Route("POST", "login/pin", true) { login(it) { user, credentials -> credentials.str("pin") in user.magicLinkTokens } },
        Route("POST", "login/refresh", true) { refresh(it) },
        Route("POST", "login/magic-link", true) { requestMagicLink(it) },
        Route("GET", "login/exclusion-list", true) { exclusionList(it) },
        // Public player host (AppConfig.vimeoBaseUrl)
        Route("GET", "vimeo/video/{videoId}/config", true) { vimeoConfig(it) },
        // Images (AppConfig.imageBaseUrl), loaded without a token
        Route("GET", "users/{userId}/profile/picture", true) { picture(it) },
        Route("GET", "images/**", true) { image(it) },
        // Corporate events (AppConfig.customerEngagementBaseUrl)
        Route("GET", "corporate-events/events/{eventId}", false) { getEvent(it) },
        Route("GET", "corporate-events/users/{userId}/events", false) { eventsForUser(it, upcoming = false) },
        Route("GET", "corporate-events/users/{userId}/events/upcoming", false) { eventsForUser(it, upcoming = true) },
        Route("GET", "corporate-events/events/{eventId}/agenda-items/{agendaItemId}", false) { getAgendaItem(it) },
        Route("GET", "corporate-events/events/{eventId}/attachments", false) { attachmentsOf(it, "corporate-event", it.params["eventId"]!!) },
        Route("GET", "corporate-events/agenda-items/{agendaItemId}/attachments", false) { attachmentsOf(it, "agenda-item", it.params["agendaItemId"]!!) },
        Route("POST", "corporate-events/attachments/{resourceType}/{resourceId}", false) { uploadAttachment(it) },
        Route("DELETE", "corporate-events/attachments/{attachmentId}", false) { deleteAttachment(it) },
        Route("POST", "corporate-events/events/{eventId}/participants/{attendeeId}/invitation", false) { invite(it) },
        Route("GET", "corporate-events/contacts", false) { contacts(it) },
        Route("GET", "corporate-events/users", false) { searchUsers(it) },
        Route("GET", "corporate-events/customer-data", false) { customerData(it) },
        Route("GET", "corporate-events/preferences", false) { json(200, state.preferences) },
        Route("PUT", "corporate-events/users/{userId}", false) { updateUser(it) },
        Route("POST", "corporate-events/users/{userId}/contacts", false) { addContact(it) },
        Route("PUT", "corporate-events/users/{userId}/contacts/{contactId}", false) { updateContact(it) },
        Route("DELETE", "corporate-events/users/{userId}/contacts/{contactId}", false) { deleteContact(it) },
        Route("POST", "corporate-events/users/{userId}/preferences", false) { addPreference(it) },
        Route("PUT", "corporate-events/users/{userId}/preferences/{preferenceId}", false) { updatePreference(it) },
        Route("DELETE", "corporate-events/users/{userId}/preferences/{preferenceId}", false) { deletePreference(it) },
        Route("POST", "corporate-events/users/{userId}/avatar", false) { saveAvatar(it) },
        Route("GET", "corporate-events/floor-plans", false) { floorPlans() },
        Route("GET", "corporate-events/floor-plans/{floorPlanId}", false) { floorPlan(it) },
        Route("GET", "corporate-events/racks/{rackId}/preview", false) { rackPreview(it) },
        Route("GET", "corporate-events/racks/{rackId}/assets", false) { rackAssets(it) },
        // Visits (AppConfig.baseUrl)
        Route("GET", "guest-registration-api/visits", false) { visits(it) },
        Route("POST", "guest-registration-api/check-ins", false) { checkIn(it) },
        Route("DELETE", "guest-registration-api/check-ins/{checkInId}", false) { deleteCheckIn(it) },
        // Profiles (AppConfig.baseUrl)
        Route("GET", "corpsite/profiles/{userId}", false) { person(it) },
        // Attachment files, fetched by the download manager with the bearer (AppConfig.baseUrl)
        Route("GET", "attachments-api/attachments/{attachmentId}/file", false) { attachmentFile(it) }
    )

    /**
     * While not null, every request gets this status instead of its answer, and 0 drops the
     * connection before any answer; set by [EbcServer.failRequests] and [EbcServer.dropConnections].
     */
    @Volatile
    var outage: Int? = null

    override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this) {
        state = stateOf()
        val path = request.requestUrl!!.pathSegments.filter { it.isNotEmpty() }
        val response = outage?.let { if (it == 0) MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) else status(it, "Outage") }
            ?: routes.firstNotNullOfOrNull { route -> route.match(request.method!!, path)?.let { route to it } }
            ?.let { (route, params) ->
                val caller = state.caller(bearer(request))
                if (route.public || caller != null) {
                    try {
                        route.handle(Call(request, params, caller))
                    } catch (e: RuntimeException) {
                        status(400, "Bad request: ${e.message}")
                    }
                } else status(401, "Invalid or expired access token")
            } ?: status(404, "No such endpoint")
        state.log.add("${request.method} ${request.path} -> ${if (outage == 0) "dropped" else response.status.split(" ")[1]}")
        response
    }

    private fun bearer(request: RecordedRequest) =
        request.getHeader("Authorization")?.takeIf { it.startsWith("bearer ", ignoreCase = true) }?.substring(7)

    // ---- Login

    private fun login(call: Call, accepts: (User, JsonObject) -> Boolean): MockResponse {
        val credentials = call.body()
        val user = state.userByName(credentials.str("userName"))
        if (user == null || !accepts(user, credentials)) return status(401, "Invalid credentials")
        return authorization(state.openSession(user))
    }

    private fun refresh(call: Call): MockResponse {
        val session = state.refresh(call.body().str("refreshToken")) ?: return status(401, "Invalid refresh token")
        return authorization(session)
    }

    private fun authorization(session: Session) = json(200, mapOf(
        "accessToken" to session.accessToken,
        "refreshToken" to session.refreshToken,
        "user" to userJson(state.user(session.userId)!!)
    ))

    /** Issues a new pin for the user, as the link the server would mail. */
    private fun requestMagicLink(call: Call): MockResponse {
        val user = state.userByName(call.body().str("userName")) ?: return status(404, "Unknown user")
        user.magicLinkTokens.add(state.newId("PIN").replace("-", "").uppercase().replace('O', '0'))
        return status(204)
    }

    private fun exclusionList(call: Call): MockResponse {
        val domain = call.query("email").orEmpty().substringAfter('@').lowercase()
        return json(200, mapOf(
            "blackList" to state.exclusions.blackList.firstOrNull { it.str("domain")?.lowercase() == domain },
            "grayList" to state.exclusions.grayList.firstOrNull { it.lowercase() == domain }?.let { mapOf("domain" to it) }
        ))
    }

    // ---- Vimeo and images

    private fun vimeoConfig(call: Call): MockResponse {
        val video = state.videos.firstOrNull { it.id.toString() == call.params["videoId"] } ?: return status(404, "Unknown video")
        val progressive = video.progressive.map { file ->
            file.asJsonObject.deepCopy().apply { addProperty("url", absolute(str("url")!!)) }
        }
        // This stub sends only request.files.progressive, with each file's url made absolute on
        // this server, while Vimeo's player config also carries details of the video and its HLS
        // and DASH stream files.
        return json(200, mapOf("request" to mapOf("files" to mapOf("progressive" to progressive))))
    }

    private fun picture(call: Call): MockResponse {
        val avatar = state.user(call.params["userId"]!!.toLong())?.avatar ?: return status(404, "No picture")
        return file(avatar.contentType, avatar.data(), null)
    }

    /** Draws the asset model images the racks name, each in a colour of its own. */
    private fun image(call: Call): MockResponse {
        val path = "/images/" + call.params["**"]
        val model = state.racks.flatMap { it.assets }.map { it.model }.firstOrNull { it.image == path }
            ?: return status(404, "No image")
        return file("image/png", Png.solid(16, 16 * model.rackUnits, model.name.hashCode() and 0xFFFFFF), null)
    }

    // ---- Events and agenda items

    private fun getEvent(call: Call): MockResponse {
        val event = state.event(call.params["eventId"]!!) ?: return status(404, "Unknown event")
        return json(200, eventJson(event, call.me, withParticipants = call.query("include") == "participants"))
    }

    /** The caller's events with one of the given statuses; upcoming: published and not ended. */
    private fun eventsForUser(call: Call, upcoming: Boolean): MockResponse {
        val userId = call.params["userId"]!!.toLongOrNull() ?: return status(400, "Bad user id")
        val statuses = call.query("status")?.split(",")?.map { it.trim() }
        val now = Date()
        val docs = state.events.filter { it.involves(userId) }
            .filter { if (upcoming) it.status == "published" && (it.endDate?.after(now) ?: true) else statuses == null || it.status in statuses }
            .sortedBy { it.startDate }
            .map { eventJson(it, call.me, withParticipants = false) }
        return json(200, mapOf("docs" to docs, "pagination" to pagination(docs.size)))
    }

    private fun getAgendaItem(call: Call): MockResponse {
        val item = state.event(call.params["eventId"]!!)?.agendaItems?.firstOrNull { it.id == call.params["agendaItemId"] }
            ?: return status(404, "Unknown agenda item")
        return json(200, agendaItemJson(item, call.me))
    }

    /** Records the invitation on the participant. */
    private fun invite(call: Call): MockResponse {
        val event = state.event(call.params["eventId"]!!) ?: return status(404, "Unknown event")
        val participant = event.participants.firstOrNull { it.userId.toString() == call.params["attendeeId"] }
            ?: return status(404, "Not a participant")
        participant.invitedAt = Date()
        participant.invitedBy = call.me.id
        return status(204)
    }

    // ---- Attachments

    private fun attachmentsOf(call: Call, resourceType: String, resourceId: String): MockResponse {
        val exists = if (resourceType == "agenda-item") state.agendaItem(resourceId) != null else state.event(resourceId) != null
        if (!exists) return status(404, "Unknown $resourceType")
        val list = state.attachments.filter { it.resourceType == resourceType && it.resourceId == resourceId }
            .sortedBy { it.uploadDate }
            .map { attachmentJson(it) }
        return json(200, mapOf("attachment" to mapOf("data" to mapOf("data" to list))))
    }

    private fun uploadAttachment(call: Call): MockResponse {
        val resourceType = call.params["resourceType"]!!
        val resourceId = call.params["resourceId"]!!
        val exists = when (resourceType) {
            "corporate-event" -> state.event(resourceId) != null
            "agenda-item" -> state.agendaItem(resourceId) != null
            else -> false
        }
        if (!exists) return status(404, "Unknown $resourceType")
        val (fileName, upload) = filePart(call.request) ?: return status(400, "No file part")
        val attachment = Attachment(state.newId("att"), resourceType, resourceId, fileName, call.me.id, Date(), upload)
        state.attachments.add(attachment)
        return json(201, attachmentJson(attachment))
    }

    /** Only the uploader or an internal user may delete. */
    private fun deleteAttachment(call: Call): MockResponse {
        val attachment = state.attachments.firstOrNull { it.id == call.params["attachmentId"] } ?: return status(404, "Unknown attachment")
        if (attachment.uploaderId != call.me.id && !call.me.internal) return status(403, "Not your attachment")
        state.attachments.remove(attachment)
        return status(204)
    }

    private fun attachmentFile(call: Call): MockResponse {
        val attachment = state.attachments.firstOrNull { it.id == call.params["attachmentId"] } ?: return status(404, "Unknown attachment")
        return file(attachment.file.contentType, attachment.file.data(), attachment.fileName)
    }

    // ---- Users, contacts, preferences

    private fun contacts(call: Call): MockResponse =
        json(200, state.users.filter { it.id.toString() == call.query("wwtUserId") }.map { userJson(it) })

    /** Users whose name, user name or email holds every word of the query, ignoring case. */
    private fun searchUsers(call: Call): MockResponse {
        val words = call.query("search").orEmpty().lowercase().split(" ").filter { it.isNotBlank() }
        val found = state.users.filter { user ->
            val text = listOfNotNull(user.firstName, user.lastName, user.userName, user.email).joinToString(" ").lowercase()
            words.all { it in text }
        }.map { userJson(it) }
        return json(200, mapOf("data" to found, "pagination" to pagination(found.size)))
    }

    /** Last login date per known user id; none for a user who never logged in. */
    private fun customerData(call: Call): MockResponse {
        val ids = call.query("userIds").orEmpty().split(",").mapNotNull { it.trim().toLongOrNull() }
        return json(200, ids.mapNotNull { state.user(it) }.map {
            mapOf("_id" to mapOf("wwtId" to it.id), "maxCreateDate" to it.lastLoginDate)
        })
    }

    /** A user changes only their own record. */
    private fun self(call: Call): User? = call.me.takeIf { it.id.toString() == call.params["userId"] }

    /** Names and titles; contacts and preferences have their own calls. */
    private fun updateUser(call: Call): MockResponse {
        val user = self(call) ?: return status(403, "Not your profile")
        val body = call.body()
        user.firstName = body.str("firstName")
        user.lastName = body.str("lastName")
        body.getAsJsonObject("profile")?.let { profile ->
            user.profile.title = profile.str("title")
            user.profile.titleDescription = profile.str("titleDescription")
        }
        return status(204)
    }

    private fun addContact(call: Call): MockResponse {
        val user = self(call) ?: return status(403, "Not your profile")
        val body = call.body()
        val contact = Contact(state.newId("contact"), body.str("type"), body.str("value"))
        user.profile.contacts.add(contact)
        return json(201, contact)
    }

    private fun updateContact(call: Call): MockResponse {
        val user = self(call) ?: return status(403, "Not your profile")
        val contact = user.profile.contacts.firstOrNull { it.id == call.params["contactId"] } ?: return status(404, "Unknown contact")
        val body = call.body()
        contact.type = body.str("type") ?: contact.type
        contact.value = body.str("value")
        return status(204)
    }

    private fun deleteContact(call: Call): MockResponse {
        val user = self(call) ?: return status(403, "Not your profile")
        if (!user.profile.contacts.removeIf { it.id == call.params["contactId"] }) return status(404, "Unknown contact")
        return status(204)
    }

    /** One response per preference: adding again replaces the earlier one. */
    private fun addPreference(call: Call): MockResponse {
        val user = self(call) ?: return status(403, "Not your profile")
        val body = call.body()
        val preference = state.preference(body.getAsJsonObject("preference")?.str("id").orEmpty())
            ?: return status(400, "Unknown preference")
        user.profile.preferences.removeIf { it.preferenceId == preference.id }
        val response = PreferenceResponse(state.newId("response"), preference.id, body.str("freeformText"))
        user.profile.preferences.add(response)
        return json(201, preferenceResponseJson(response))
    }

    private fun updatePreference(call: Call): MockResponse {
        val user = self(call) ?: return status(403, "Not your profile")
        val response = user.profile.preferences.firstOrNull { it.preferenceId == call.params["preferenceId"] }
            ?: return status(404, "No response to this preference")
        response.freeformText = call.body().str("freeformText")
        return status(204)
    }

    private fun deletePreference(call: Call): MockResponse {
        val user = self(call) ?: return status(403, "Not your profile")
        if (!user.profile.preferences.removeIf { it.preferenceId == call.params["preferenceId"] }) {
            return status(404, "No response to this preference")
        }
        return status(204)
    }

    /** Stored as the user's picture, served by GET users/{userId}/profile/picture. */
    private fun saveAvatar(call: Call): MockResponse {
        val user = self(call) ?: return status(403, "Not your profile")
        user.avatar = filePart(call.request)?.second ?: return status(400, "No file part")
        return status(204)
    }

    private fun person(call: Call): MockResponse {
        val user = state.user(call.params["userId"]!!.toLong()) ?: return status(404, "Unknown user")
        return json(200, mapOf(
            "id" to user.id,
            "userName" to user.userName,
            "fullName" to user.fullName,
            "firstName" to user.firstName,
            "lastName" to user.lastName,
            "initials" to user.initials,
            "imageUrl" to user.avatar?.let { absolute(picturePath(user)) },
            "title" to (user.profile.title ?: user.title),
            "organization" to user.organization,
            "phoneNumber" to user.contact("phone"),
            "email" to user.email,
            "biography" to user.biography,
            "internal" to user.internal,
            "expertTopics" to user.expertTopics
        ))
    }

    // ---- Floor plans and racks

    private fun floorPlans() = json(200, mapOf("data" to state.floorPlans.sortedBy { it.order }.map { floorPlanJson(it, withRegions = false) }))

    private fun floorPlan(call: Call): MockResponse {
        val plan = state.floorPlans.firstOrNull { it.id.toString() == call.params["floorPlanId"] } ?: return status(404, "Unknown floor plan")
        return json(200, floorPlanJson(plan, withRegions = true))
    }

    private fun rackPreview(call: Call): MockResponse {
        val rack = call.params["rackId"]!!.toIntOrNull()?.let { state.rack(it) } ?: return status(404, "Unknown rack")
        return json(200, mapOf("id" to rack.id, "name" to rack.name, "units" to rack.unitHeight))
    }

    private fun rackAssets(call: Call): MockResponse {
        val rack = call.params["rackId"]!!.toIntOrNull()?.let { state.rack(it) } ?: return status(404, "Unknown rack")
        val location = state.floorPlans.firstOrNull { rack.id in it.rackIds() }?.name
        return json(200, rack.assets.map { asset ->
            mapOf(
                "id" to asset.id,
                "assetTag" to asset.assetTag,
                "partDescription" to asset.partDescription,
                "oemPartNumber" to asset.oemPartNumber,
                "locationName" to listOfNotNull(location, rack.name).joinToString(" / "),
                "serialNumber" to asset.serialNumber,
                "rackSlotPosition" to asset.rackSlotPosition,
                "model" to with(asset.model) {
                    mapOf(
                        "id" to id, "name" to name, "manufacturerName" to manufacturerName,
                        "categoryName" to categoryName, "rackUnits" to rackUnits, "image" to absolute(image)
                    )
                }
            )
        })
    }

    // ---- Visits and check-ins

    /** The user's visits, only today's when today=true, each with its check-ins. */
    private fun visits(call: Call): MockResponse {
        val today = Date()
        val visits = state.visits.filter { it.userId.toString() == call.query("wwtUserId") }
            .filter { call.query("today") != "true" || it.isOn(today) }
        return json(200, visits.map { visit ->
            mapOf(
                "id" to visit.id,
                "barcode" to visit.barcode,
                "event" to visit.eventId?.let { state.event(it) }?.let { eventJson(it, call.me, withParticipants = false) },
                "buildings" to visit.buildings,
                "checkIns" to state.checkIns.filter { it.visitId == visit.id }.map { checkInJson(it) }
            )
        })
    }

    /**
     * Checks the caller in on one of their visits. 412 when their profile has no phone number,
     * which registration needs.
     */
    private fun checkIn(call: Call): MockResponse {
        val body = call.body()
        val visit = state.visits.firstOrNull { it.id == body.str("visitId") && it.userId == call.me.id } ?: return status(404, "Unknown visit")
        if (call.me.contact("phone").isNullOrBlank()) return status(412, "A phone number is needed to check in")
        val date = body.get("date")?.let { runCatching { appGson.fromJson(it, Date::class.java) }.getOrNull() } ?: Date()
        val checkIn = CheckIn(state.newId("checkin"), date, visit.id, body.get("buildingCode")?.asInt ?: 0, call.me.id)
        state.checkIns.add(checkIn)
        return json(201, checkInJson(checkIn))
    }

    private fun deleteCheckIn(call: Call): MockResponse {
        if (!state.checkIns.removeIf { it.id == call.params["checkInId"] && it.userId == call.me.id }) return status(404, "Unknown check-in")
        return status(204)
    }

    // ---- JSON shapes of the app's DTOs

    private fun picturePath(user: User) = "/users/${user.id}/profile/picture?size=large"

    /** UserDto */
    private fun userJson(user: User) = mapOf(
        "id" to user.id,
        "userName" to user.userName,
        "firstName" to user.firstName,
        "lastName" to user.lastName,
        "email" to user.email,
        "title" to user.title,
        "internal" to user.internal,
        "account" to user.account,
        "profile" to mapOf(
            "bioUrl" to user.profile.bioUrl,
            "pictureUrl" to picturePath(user),
            "title" to user.profile.title,
            "titleDescription" to user.profile.titleDescription,
            "contacts" to user.profile.contacts,
            "preferences" to user.profile.preferences.map { preferenceResponseJson(it) }
        )
    )

    /** AttendeeDto */
    private fun attendeeJson(participant: Participant): Map<String, Any?>? = state.user(participant.userId)?.let {
        userJson(it) + mapOf("organization" to it.organization, "isVirtual" to participant.isVirtual)
    }

    /** PreferenceResponseDto */
    private fun preferenceResponseJson(response: PreferenceResponse) = mapOf(
        "id" to response.id,
        "freeformText" to response.freeformText,
        "preference" to state.preference(response.preferenceId)
    )

    /** EventDto; goals and notes only for internal callers; no participants field for an event without any. */
    private fun eventJson(event: Event, caller: User, withParticipants: Boolean) = mapOf(
        "id" to event.id,
        "title" to event.title,
        "backgroundImageAttachmentUrl" to event.backgroundImageAttachmentUrl,
        "startDate" to event.startDate,
        "endDate" to event.endDate,
        "location" to event.location,
        "isVirtual" to event.isVirtual,
        "planner" to event.plannerId?.let { state.user(it) }?.let { userJson(it) },
        "host" to event.hostId?.let { state.user(it) }?.let { userJson(it) },
        "webexes" to event.webexes,
        "status" to event.status,
        "eventTypeId" to event.eventTypeId,
        "showHotel" to event.showHotel,
        "showWifi" to event.showWifi,
        "keyMessages" to event.keyMessages.takeIf { caller.internal },
        "keyObjectives" to event.keyObjectives.takeIf { caller.internal },
        "accountConcerns" to event.accountConcerns.takeIf { caller.internal },
        "participants" to if (withParticipants) event.participants.mapNotNull { attendeeJson(it) }.ifEmpty { null } else null,
        "restrictToGroups" to event.restrictToGroups,
        "agendaItems" to event.agendaItems.map { agendaItemJson(it, caller) }
    )

    /** AgendaItemDto */
    private fun agendaItemJson(item: AgendaItem, caller: User): Map<String, Any?> {
        val presenters = item.presenterIds.mapNotNull { state.user(it) }.map { userJson(it) }
        return mapOf(
            "id" to item.id,
            "displayTitle" to item.displayTitle,
            "description" to item.description,
            "startDate" to item.startDate,
            "endDate" to item.endDate,
            "location" to item.location,
            "isVirtual" to item.isVirtual,
            "isBreak" to item.isBreak,
            "presenter" to presenters.firstOrNull(),
            "presenters" to presenters,
            "backgroundImageAttachmentUrl" to item.backgroundImageAttachmentUrl,
            "allowMobileUploads" to item.allowMobileUploads,
            "isFoodServed" to item.isFoodServed,
            "ratings" to emptyList<Any>(),
            "internalNotes" to item.internalNotes.takeIf { caller.internal }
        )
    }

    /** AttachmentDto */
    private fun attachmentJson(attachment: Attachment): Map<String, Any?> {
        val uploader = state.user(attachment.uploaderId)
        return mapOf(
            "id" to attachment.id,
            "fileName" to attachment.fileName,
            "fileSize" to attachment.file.data().size.toLong(),
            "fileExtension" to attachment.fileName.substringAfterLast('.', "").lowercase(),
            "url" to absolute("/attachments-api/attachments/${attachment.id}/file"),
            "uploadDate" to attachment.uploadDate,
            "who" to mapOf("createdBy" to mapOf("userId" to attachment.uploaderId, "userName" to uploader?.userName, "fullName" to uploader?.fullName))
        )
    }

    /** FloorPlanDto; each entity's rack (RackDto) is filled in from the racks. */
    private fun floorPlanJson(plan: FloorPlan, withRegions: Boolean) = mapOf(
        "id" to plan.id,
        "name" to plan.name,
        "width" to plan.width,
        "height" to plan.height,
        "order" to plan.order,
        "floorPlanRegions" to if (!withRegions) null else plan.floorPlanRegions.deepCopy().onEach { region ->
            region.asJsonObject.getAsJsonArray("floorPlanEntities").forEach { entity ->
                val rack = entity.asJsonObject.remove("rackId")?.asInt?.let { state.rack(it) }
                if (rack != null) {
                    entity.asJsonObject.add("rack", gson.toJsonTree(mapOf(
                        "id" to rack.id, "name" to rack.name, "unitHeight" to rack.unitHeight, "unitsInUse" to rack.unitsInUse
                    )))
                }
            }
        }
    )

    /** CheckInDto */
    private fun checkInJson(checkIn: CheckIn) = mapOf(
        "id" to checkIn.id, "date" to checkIn.date, "visitId" to checkIn.visitId, "buildingCode" to checkIn.buildingCode
    )

    private fun pagination(count: Int) = mapOf("pageSize" to count, "pageCount" to 1, "itemCount" to count)

    // ---- Plumbing

    private fun absolute(path: String) = if (path.startsWith("/")) root + path else path

    /** The first part of a multipart body: its file name and bytes. */
    private fun filePart(request: RecordedRequest): Pair<String, Upload>? {
        val boundary = request.getHeader("Content-Type")?.toMediaType()?.parameter("boundary") ?: return null
        MultipartReader(request.body.clone(), boundary).use { reader ->
            val part = reader.nextPart() ?: return null
            val name = Regex("filename=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1) ?: "file"
            val type = part.headers["Content-Type"] ?: "application/octet-stream"
            return name to Upload(type, bytes = part.body.readByteArray())
        }
    }

    private fun json(code: Int, body: Any?) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(gson.toJson(body))

    private fun status(code: Int, message: String = "") = MockResponse().setResponseCode(code).apply {
        if (message.isNotEmpty()) setHeader("Content-Type", "text/plain").setBody(message)
    }

    private fun file(contentType: String, bytes: ByteArray, fileName: String?) = MockResponse().setResponseCode(200)
        .setHeader("Content-Type", contentType)
        .apply { fileName?.let { setHeader("Content-Disposition", "attachment; filename=\"$it\"") } }
        .setBody(Buffer().write(bytes))
}

/** Reads a JsonElement's member as text. */
private fun JsonElement.str(name: String): String? = asJsonObject.get(name)?.takeUnless { it.isJsonNull }?.asString
