/*
 * Models an attendee whose name, initials, image URL, company and internal status are computed on
 * every read from nullable fields, with fallbacks for missing data. For Parcelable, writeToParcel
 * and the parcel constructor must keep the same field order, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable
import com.quasarel.ebc.AppConfig

data class AttendeeDto(
    val id: Long,
    val userName: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val profile: ProfileDto? = null,
    val title: String? = null,
    private val internal: Boolean? = null,
    private val type: String? = null,
    val organization: String? = null,
    val email: String? = null,
    val isVirtual: Boolean? = null,
) : Parcelable {
    /**
     * Booleans use readValue so that a null written by writeValue comes back as null instead of
     * false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(ProfileDto::class.java.classLoader),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
    )

    val isInternal: Boolean
        get() = resolveInternal()

    val displayName: String
        get() = fullName

    val fullName: String
        get() {
            val first = firstName ?: ""
            // Only a present lastName adds a space, and trim drops stray spaces: a null firstName
            // with lastName "Lee" gives " Lee", then "Lee".
            val summary =
                lastName?.let { name -> "$first $name" } ?: first
            return summary.trim()
        }

    val initials: String
        get() {
            // getOrNull(0) returns null for an empty name instead of throwing; when both names are
            // missing, the result is an empty string.
            val firstInitial = firstName?.getOrNull(0) ?: ""
            val lastInitial = lastName?.getOrNull(0) ?: ""
            return "$firstInitial$lastInitial"
        }

    val imageUrl: String
        get() {
            val profilePicturePath = profile?.pictureUrl
            val pictureUrlPath =
                if (profilePicturePath.isNullOrBlank()) {
                    "/users/$id/profile/picture?size=large"
                } else {
                    profilePicturePath
                }

            return "${AppConfig.imageBaseUrl}$pictureUrlPath"
        }

    /**
     * A null or blank organization yields UNKNOWN_COMPANY.
     */
    val companyName: String
        get() = if (organization.isNullOrBlank()) UNKNOWN_COMPANY else organization

    private fun resolveInternal(): Boolean {
        var resolved = internal ?: false
        // A null internal counts as false; a type matching "internal" in any letter case also
        // makes the result true.
        type?.let { internalType -> resolved = (resolved or (internalType.isNotEmpty() and (internalType.lowercase() == INTERNAL))) }

        return resolved
    }

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        dest.writeLong(id)
        dest.writeString(userName)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeParcelable(profile, 0)
        dest.writeString(title)
        dest.writeValue(internal)
        dest.writeString(type)
        dest.writeString(organization)
        dest.writeString(email)
        dest.writeValue(isVirtual)
    }

    override fun describeContents() = 0

    companion object {
        const val INTERNAL = "internal"
        const val UNKNOWN_COMPANY = "Unknown Company"

        @JvmField
        val CREATOR =
            object : Parcelable.Creator<AttendeeDto> {
                override fun createFromParcel(parcel: Parcel): AttendeeDto = AttendeeDto(parcel)

                override fun newArray(size: Int): Array<AttendeeDto?> = arrayOfNulls(size)
            }
    }
}
