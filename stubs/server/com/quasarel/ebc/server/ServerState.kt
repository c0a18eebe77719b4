/**
 * Stand-in for the app's backend (not served here): the data it keeps, in memory, seeded from
 * stubs/server/seed.json. Every answer of [EbcDispatcher] is computed from this state.
 */
package com.quasarel.ebc.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Calendar
import java.util.Date
import java.util.UUID

/**
 * Everything the server knows. The seed file has this shape (dates may be written as
 * "today", "today+2 09:30" or "today-1", besides ISO 8601). Read it from tests after a call has
 * completed; the dispatcher changes it while holding its lock.
 */
class ServerState {
    var users: MutableList<User> = mutableListOf()
    /** The system preferences a user's preference responses point at. */
    var preferences: MutableList<Preference> = mutableListOf()
    var events: MutableList<Event> = mutableListOf()
    var attachments: MutableList<Attachment> = mutableListOf()
    var floorPlans: MutableList<FloorPlan> = mutableListOf()
    var racks: MutableList<Rack> = mutableListOf()
    var visits: MutableList<Visit> = mutableListOf()
    var checkIns: MutableList<CheckIn> = mutableListOf()
    var videos: MutableList<Video> = mutableListOf()
    var exclusions: Exclusions = Exclusions()
    /** Token pairs issued by login, pin login and refresh. */
    var sessions: MutableList<Session> = mutableListOf()
    /** One line per request served: "METHOD path -> code". */
    var log: MutableList<String> = mutableListOf()
    private var lastId = 0

    fun newId(prefix: String) = "$prefix-${++lastId + 1000}"

    fun user(id: Long) = users.firstOrNull { it.id == id }

    /** Matches the login name against userName or email, ignoring case. */
    fun userByName(name: String?) = users.firstOrNull {
        name != null && (it.userName.equals(name, true) || it.email.equals(name, true))
    }

    fun event(id: String) = events.firstOrNull { it.id == id }

    fun agendaItem(id: String) = events.flatMap { it.agendaItems }.firstOrNull { it.id == id }

    fun rack(id: Int) = racks.firstOrNull { it.id == id }

    fun preference(id: String) = preferences.firstOrNull { it.id == id }

    /** A new token pair for the user; the login is recorded as the user's last login date. */
    fun openSession(user: User): Session {
        user.lastLoginDate = Date()
        return Session(user.id, newToken(), newToken()).also { sessions.add(it) }
    }

    /** Replaces the pair holding refreshToken with a new one; null when no pair holds it. */
    fun refresh(refreshToken: String?): Session? = sessions.firstOrNull { it.refreshToken == refreshToken }?.apply {
        accessToken = newToken()
        this.refreshToken = newToken()
        accessExpired = false
    }

    /** The user whose live access token this is, or null. */
    fun caller(accessToken: String?) =
        sessions.firstOrNull { it.accessToken == accessToken && !it.accessExpired }?.let { user(it.userId) }

    /** Every issued access token is refused from now on; refresh tokens still work. */
    fun expireAccessTokens() = sessions.forEach { it.accessExpired = true }

    private fun newToken() = UUID.randomUUID().toString()
}

class Session(var userId: Long = 0, var accessToken: String = "", var refreshToken: String = "", var accessExpired: Boolean = false)

class User(
    var id: Long = 0,
    var userName: String = "",
    var password: String = "",
    /** Pins a magic link carries: the seeded ones and those sent by requestMagicLink. */
    var magicLinkTokens: MutableList<String> = mutableListOf(),
    var firstName: String? = null,
    var lastName: String? = null,
    var email: String? = null,
    var title: String? = null,
    var internal: Boolean = false,
    var organization: String? = null,
    var biography: String? = null,
    var account: JsonObject? = null,
    var expertTopics: JsonArray = JsonArray(),
    var profile: Profile = Profile(),
    var lastLoginDate: Date? = null,
    var avatar: Upload? = null
) {
    val fullName get() = listOfNotNull(firstName, lastName).joinToString(" ").trim()
    val initials get() = "${firstName?.firstOrNull() ?: ""}${lastName?.firstOrNull() ?: ""}"
    fun contact(type: String) = profile.contacts.firstOrNull { it.type == type }?.value
}

class Profile(
    var bioUrl: String? = null,
    var title: String? = null,
    var titleDescription: String? = null,
    var contacts: MutableList<Contact> = mutableListOf(),
    var preferences: MutableList<PreferenceResponse> = mutableListOf()
)

/** Has the fields of ContactDto, and goes out as it is. */
class Contact(var id: String = "", var type: String? = null, var value: String? = null)

class PreferenceResponse(var id: String = "", var preferenceId: String = "", var freeformText: String? = null)

/** Has the fields of PreferenceDto, and goes out as it is. */
class Preference(
    var id: String = "",
    var allowsFreeformText: Boolean = false,
    var description: String = "",
    var imageUrl: String? = null,
    var type: String = ""
)

class Event(
    var id: String = "",
    var title: String = "",
    var status: String = "published",
    var eventTypeId: String = "ebc",
    var startDate: Date? = null,
    var endDate: Date? = null,
    var backgroundImageAttachmentUrl: String? = null,
    var location: JsonObject? = null,
    var isVirtual: Boolean = false,
    var hostId: Long? = null,
    var plannerId: Long? = null,
    var webexes: JsonArray = JsonArray(),
    var showHotel: Boolean = true,
    var showWifi: Boolean = true,
    var keyMessages: String? = null,
    var keyObjectives: String? = null,
    var accountConcerns: String? = null,
    var restrictToGroups: MutableList<String> = mutableListOf(),
    var participants: MutableList<Participant> = mutableListOf(),
    var agendaItems: MutableList<AgendaItem> = mutableListOf()
) {
    fun involves(userId: Long) = hostId == userId || plannerId == userId || participants.any { it.userId == userId }
}

class Participant(var userId: Long = 0, var isVirtual: Boolean = false, var invitedAt: Date? = null, var invitedBy: Long? = null)

class AgendaItem(
    var id: String = "",
    var displayTitle: String = "",
    var description: String? = null,
    var startDate: Date? = null,
    var endDate: Date? = null,
    var location: JsonObject? = null,
    var isVirtual: Boolean = false,
    var isBreak: Boolean = false,
    var isFoodServed: Boolean = false,
    var presenterIds: MutableList<Long> = mutableListOf(),
    var backgroundImageAttachmentUrl: String? = null,
    var allowMobileUploads: Boolean = true,
    var internalNotes: String? = null
)

/** An attachment of an event ("corporate-event") or of an agenda item ("agenda-item"). */
class Attachment(
    var id: String = "",
    var resourceType: String = "",
    var resourceId: String = "",
    var fileName: String = "",
    var uploaderId: Long = 0,
    var uploadDate: Date = Date(),
    var file: Upload = Upload()
)

/** Uploaded bytes; a seeded file gives its text as content. */
class Upload(var contentType: String = "application/octet-stream", var content: String? = null, var bytes: ByteArray? = null) {
    fun data() = bytes ?: content.orEmpty().toByteArray()
}

/** floorPlanRegions as the app reads them, each entity naming its rack by "rackId". */
class FloorPlan(
    var id: Int = 0,
    var name: String = "",
    var width: Int = 0,
    var height: Int = 0,
    var order: Int = 0,
    var floorPlanRegions: JsonArray = JsonArray()
) {
    fun rackIds() = floorPlanRegions.flatMap { region ->
        region.asJsonObject.getAsJsonArray("floorPlanEntities").mapNotNull { it.asJsonObject.get("rackId")?.asInt }
    }
}

class Rack(var id: Int = 0, var name: String = "", var unitHeight: Int = 42, var assets: MutableList<Asset> = mutableListOf()) {
    /** Units taken by the assets mounted in a slot. */
    val unitsInUse get() = assets.filter { it.rackSlotPosition != null }.sumOf { it.model.rackUnits }
}

class Asset(
    var id: Int = 0,
    var assetTag: String = "",
    var partDescription: String = "",
    var oemPartNumber: String = "",
    var serialNumber: String? = null,
    var rackSlotPosition: Int? = null,
    var model: AssetModel = AssetModel()
)

/** image is a path on this server, served by GET /images/... */
class AssetModel(
    var id: Int = 0,
    var name: String = "",
    var manufacturerName: String = "",
    var categoryName: String = "",
    var rackUnits: Int = 1,
    var image: String = ""
)

/** A visit of a user on a day; buildings as the app reads them. */
class Visit(
    var id: String = "",
    var userId: Long = 0,
    var date: Date = Date(),
    var barcode: String? = null,
    var eventId: String? = null,
    var buildings: JsonArray = JsonArray()
) {
    fun isOn(day: Date): Boolean {
        val a = Calendar.getInstance().apply { time = date }
        val b = Calendar.getInstance().apply { time = day }
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }
}

class CheckIn(var id: String = "", var date: Date = Date(), var visitId: String = "", var buildingCode: Int = 0, var userId: Long = 0)

/** A public video's player config: its progressive files as {url, quality}. */
class Video(var id: Long = 0, var progressive: JsonArray = JsonArray())

/** Email domains refused (with the warning to show) or warned about at login. */
class Exclusions(var blackList: MutableList<JsonObject> = mutableListOf(), var grayList: MutableList<String> = mutableListOf())
