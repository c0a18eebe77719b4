/*
 * Holds an id, a name and an optional logo, and can be passed between Android components as a
 * Parcelable. The parcel constructor reads the three strings in the order writeToParcel writes
 * them. The string templates make id and name non-null.
 */
package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable

data class OemDto constructor(
    val id: String,
    val name: String,
    val logo: String? = null
) : Parcelable {

    constructor(source: Parcel) : this(
        "${source.readString()}",
        "${source.readString()}",
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(logo)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OemDto> = object : Parcelable.Creator<OemDto> {
            override fun createFromParcel(source: Parcel): OemDto = OemDto(source)
            override fun newArray(size: Int): Array<OemDto?> = arrayOfNulls(size)
        }
    }
}
