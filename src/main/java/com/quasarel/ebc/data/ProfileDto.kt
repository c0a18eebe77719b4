/*
 * Holds a user profile (optional text fields plus contact and preference lists) and lets it pass
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order: four strings, then two typed lists. CREATOR sends unparcelling
 * through that constructor.
 */
package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable

data class ProfileDto(
    val bioUrl: String? = null,
    val pictureUrl: String? = null,
    val title: String? = null,
    val titleDescription: String? = null,
    val contacts: List<ContactDto> = listOf(),
    val preferences: List<PreferenceResponseDto> = listOf()
): Parcelable{

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A typed list that reads
     * back as null becomes an empty list, so contacts and preferences are never null after
     * unparcelling.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.createTypedArrayList(ContactDto.CREATOR) ?: ArrayList<ContactDto>(),
        source.createTypedArrayList(PreferenceResponseDto.CREATOR) ?: ArrayList<PreferenceResponseDto>()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(bioUrl)
        writeString(pictureUrl)
        writeString(title)
        writeString(titleDescription)
        writeTypedList(contacts)
        writeTypedList(preferences)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileDto> = object : Parcelable.Creator<ProfileDto> {
            override fun createFromParcel(source: Parcel): ProfileDto =
                ProfileDto(source)

            override fun newArray(size: Int): Array<ProfileDto?> = arrayOfNulls(size)
        }
    }

}
