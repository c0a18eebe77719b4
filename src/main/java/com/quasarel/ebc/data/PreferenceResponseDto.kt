/*
 * Pairs a PreferenceDto with an optional id and freeform text answer, and parcels them.
 * writeToParcel writes id, then freeformText, then the nested preference through writeParcelable.
 * The Parcel constructor reads them back in that same order.
 */
package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable

data class PreferenceResponseDto(
        val id: String? = null,
        val freeformText: String? = null,
        val preference: PreferenceDto
): Parcelable {
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readParcelable<PreferenceDto>(PreferenceDto::class.java.classLoader) ?: PreferenceDto(source)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeString(freeformText)
            writeParcelable(preference, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PreferenceResponseDto> = object : Parcelable.Creator<PreferenceResponseDto> {
            override fun createFromParcel(source: Parcel): PreferenceResponseDto = PreferenceResponseDto(source)
            override fun newArray(size: Int): Array<PreferenceResponseDto?> = arrayOfNulls(size)
        }
    }
}
