/*
 * Describes one selectable preference and makes it Parcelable. writeToParcel writes id,
 * allowsFreeformText as a 1 or 0 int, description, imageUrl and type in that order. The Parcel
 * constructor reads the values back in exactly that order, so the two must change together.
 * CREATOR lets Android rebuild instances and arrays from a Parcel.
 */
package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable

data class PreferenceDto(
        val id: String,
        val allowsFreeformText: Boolean,
        val description: String,
        val imageUrl: String?,
        val type: String
): Parcelable {
    /**
     * The non-null fields go through toString(), so a null string read back becomes the text
     * "null".
     */
    constructor(source: Parcel) : this(
            source.readString().toString(),
            1 == source.readInt(),
            source.readString().toString(),
            source.readString(),
            source.readString().toString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeInt((if (allowsFreeformText) 1 else 0))
            writeString(description)
            writeString(imageUrl)
            writeString(type)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PreferenceDto> = object : Parcelable.Creator<PreferenceDto> {
            override fun createFromParcel(source: Parcel): PreferenceDto = PreferenceDto(source)
            override fun newArray(size: Int): Array<PreferenceDto?> = arrayOfNulls(size)
        }
        const val TECH_PREFERENCE_TYPE = "technical"
        const val FOOD_PREFERENCE_TYPE = "dietary"
        const val PROFILE_SETUP_PREFERENCE = "profileSetupComplete"

    }
}
