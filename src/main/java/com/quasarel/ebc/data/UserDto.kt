/*
 * Holds one user's fields, derives display values from them (name, initials, picture and logo
 * URLs, internal status) and converts itself to and from an Android Parcel. Each derived value is
 * recomputed from the stored fields on every read.
 */
package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable
import com.quasarel.ebc.AppConfig

data class UserDto(
    val id: Long,
    val userName: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val profile: ProfileDto? = null,
    val title: String? = null,
    private val internal: Boolean? = null,
    private val type: String? = null,
    val account: AccountDto? = null,
    val email: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserDto> {
            override fun createFromParcel(source: Parcel): UserDto = UserDto(source)
            override fun newArray(size: Int): Array<UserDto?> = arrayOfNulls(size)
        }

        const val INTERNAL: String = "internal"
        const val UNKNOWN_COMPANY: String = "Unknown Company"
    }

    /**
     * True when the internal flag is true or when type equals INTERNAL ignoring case. For example,
     * internal = null with type = "Internal" gives true, and a null flag with an empty or null
     * type gives false.
     */
    val isInternal: Boolean
        get() {
            var isInternal = internal ?: false
            type?.apply {
                isInternal = isInternal or (isNotEmpty() and (type.toLowerCase() == INTERNAL))
            }
            return isInternal
        }

    fun hasFullName(): Boolean {
        return fullName.isNotBlank()
    }

    val displayName: String
        get() = fullName

    /**
     * Joins the two names with one space and trims the result. firstName = null with lastName =
     * "Li" gives "Li", and both null gives "", which makes hasFullName false.
     */
    val fullName: String
        get() {
            val first: String = firstName ?: ""
            val name = first + (lastName?.let { " $it" } ?: "")
            return name.trim()
        }


    val initials: String
        get() {
            val first = firstName?.getOrNull(0) ?: ""
            val last = lastName?.getOrNull(0) ?: ""
            return "$first$last"
        }

    /**
     * A null or blank pictureUrl falls back to the per-user path, so id 42 yields
     * "/users/42/profile/picture?size=large" after the base URL.
     */
    val imageUrl: String
        get() {
            val pic = profile?.pictureUrl
            val url =
                if (pic.isNullOrBlank()) {
                    "/users/$id/profile/picture?size=large"
                } else {
                    pic
                }

            return "${AppConfig.imageBaseUrl}$url"
        }

    /**
     * A slash is added between the base and the account image path. A missing account or image
     * gives an empty string.
     */
    val companyLogoUrl: String
        get() = account?.imageUrl?.let { "${AppConfig.imageBaseUrl}/$it" } ?: ""

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
     * other misreads every later field.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readParcelable<ProfileDto>(ProfileDto::class.java.classLoader),
            source.readString(),
            source.readValue(Boolean::class.java.classLoader) as Boolean?,
            source.readString(),
            source.readParcelable<AccountDto>(AccountDto::class.java.classLoader),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(userName)
        writeString(firstName)
        writeString(lastName)
        writeParcelable(profile, 0)
        writeString(title)
        // writeValue stores a type tag, so a null flag comes back as null rather than false.
        writeValue(internal)
        writeString(type)
        writeParcelable(account, 0)
        writeString(email)
    }
}
