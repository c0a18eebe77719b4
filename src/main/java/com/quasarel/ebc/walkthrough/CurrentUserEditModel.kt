/*
 * Holds an editable copy of the current user's profile, with names, title, contact entries,
 * preference choices and an avatar given as a URI or an image stream. The phone property reads and
 * writes through the contacts list. copy and set rebuild the contact and preference lists element
 * by element but share the avatar stream reference. preferenceResponses and multipartBodyPart
 * derive outgoing data from the selected preferences and the avatar stream.
 */
package com.quasarel.ebc.walkthrough

import com.quasarel.ebc.data.ContactDto
import com.quasarel.ebc.data.MultipartBodyFactory
import com.quasarel.ebc.data.PreferenceDto
import com.quasarel.ebc.data.PreferenceResponseDto
import com.quasarel.ebc.data.getContactValue
import com.quasarel.ebc.ui.ImageHelper
import com.quasarel.ebc.util.DateFormatter
import io.reactivex.Observable
import okhttp3.MultipartBody

/*
Current user profile edit model. Contains logic to manage contacts, avatar URI, and
preference edits.
 */
open class CurrentUserEditModel(
    val userId: Long,
    var firstName: String? = null,
    var lastName: String? = null,
    var title: String? = null,
    var titleDescription: String? = null,
    var contacts: List<ContactDto> = emptyList(),
    var preferenceEditModels: List<PreferenceEditModel> = emptyList(),
    var avatarUri: String? = null,
    var avatarBytes: Observable<ImageHelper.EncodedImage>? = null,
    val dateFormatter: DateFormatter = DateFormatter()
) {
    /**
     * First preference whose description matches the profile setup constant, or null; only
     * toString reads it.
     */
    private val profileSetupPreference: PreferenceEditModel?
        get() = preferenceEditModels.firstOrNull { it.description == PreferenceDto.PROFILE_SETUP_PREFERENCE}

    /**
     * The getter always reads from contacts, so the value tracks any change to that list; the
     * setter goes through setContactValue first.
     */
    var phone: String? = null
        get() = contacts.getContactValue(ContactDto.PHONE)
        set(value) {
            setContactValue(ContactDto.PHONE, value)
            field = value
        }

    /**
     * Acts only on the first contact of the given type. Null or blank removes it, a value for a
     * missing type appends a new ContactDto with a null first argument, and an existing entry is
     * updated in place.
     */
    private fun setContactValue(type: String, value: String?) {
        val contact = contacts.firstOrNull { type == it.type }
        if (value.isNullOrBlank()) {
            // Value was blank, so clear it
            removeContact(contact)
        } else {
            if (contact == null) {
                addContact(type, value)
            } else {
                contact.value = value
            }
        }
    }

    private fun addContact(type: String, value: String) {
        // Builds and assigns a new list instead of adding to the current one, which is typed as a
        // read-only List.
        contacts = contacts.toMutableList()
                .apply { add(ContactDto(null, type, value)) }
    }

    private fun removeContact(contact: ContactDto?) {
        if (contact != null) {
            contacts = contacts.toMutableList()
                .apply { remove(contact) }
        }
    }

    /**
     * Contacts and preferences get new elements from their own copy(); the avatar Observable and
     * dateFormatter are the same references, and avatarUriOverride is not passed on.
     */
    fun copy(): CurrentUserEditModel {
        return CurrentUserEditModel(
            userId,
            firstName,
            lastName,
            title,
            titleDescription,
            contacts.map { contact -> contact.copy() },
            preferenceEditModels.map { preference -> preference.copy() },
            avatarUri,
            avatarBytes,
            dateFormatter
        )
    }

    val preferenceResponses: List<PreferenceResponseDto>
        get() = preferenceEditModels
            .filter { it.selected }
            .map { it.getPreferenceResponse() }

    /**
     * Null when there is no avatar stream; otherwise each emitted image becomes a part through a
     * fresh MultipartBodyFactory.
     */
    val multipartBodyPart: Observable<MultipartBody.Part>?
        get() = avatarBytes
            ?.map { MultipartBodyFactory().getMultipartBody(it) }

    /**
     * userId, dateFormatter and avatarUriOverride play no part in equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        val that = other as CurrentUserEditModel

        if (different(this.firstName, that.firstName)) return false
        if (different(this.lastName, that.lastName)) return false
        if (different(this.title, that.title)) return false
        if (different(this.titleDescription, that.titleDescription)) return false
        if (this.contacts != that.contacts) return false
        if (different(this.avatarUri, that.avatarUri)) return false
        if (this.avatarBytes != that.avatarBytes) return false
        if (this.preferenceEditModels != that.preferenceEditModels) return false

        return true
    }

    /**
     * Null and empty count as the same: null vs "" gives false, "a" vs null gives true. hashCode
     * stays consistent because "".hashCode() is 0, like the null case.
     */
    private fun different(lhs: String?, rhs: String?) : Boolean {
        if (lhs.isNullOrEmpty() && rhs.isNullOrEmpty()) return false
        return lhs != rhs
    }

    override fun hashCode(): Int {
        var result = firstName?.hashCode() ?: 0
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (titleDescription?.hashCode() ?: 0)
        result = 31 * result + contacts.hashCode()
        result = 31 * result + (avatarUri?.hashCode() ?: 0)
        result = 31 * result + (avatarBytes?.hashCode() ?: 0)
        result = 31 * result + preferenceEditModels.hashCode()
        return result
    }

    override fun toString(): String {
        return  "CurrentUserEditModel(userId=$userId, firstName=$firstName, lastName=$lastName, " +
                "title=$title, titleDescription=$titleDescription, contacts=$contacts, " +
                "avatarUri=$avatarUri, avatarBytes=$avatarBytes, " +
                "profileSetupPreference=$profileSetupPreference)"
    }

    var avatarUriOverride: String? = null

    /**
     * Overwrites every editable field from other, keeping this model's userId and dateFormatter.
     */
    fun set(other: CurrentUserEditModel) {
        firstName = other.firstName
        lastName = other.lastName
        title = other.title
        titleDescription = other.titleDescription
        contacts = other.contacts.map { contact -> contact.copy() }
        avatarUri = other.avatarUri
        avatarBytes = other.avatarBytes
        preferenceEditModels = other.preferenceEditModels.map { preference -> preference.copy() }
        avatarUriOverride = other.avatarUriOverride
    }
}
