/*
 * Carries four required user strings and makes them Parcelable. The constructor reads the strings
 * back in the order writeToParcel writes them.
 */
package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable

data class SalesforceUserDto(
    val id: String,
    val userName: String,
    val email: String,
    val name: String
): Parcelable {

    // A missing value is read back as the text "null"
    constructor(source: Parcel) : this(
        source.readString().toString(),
        source.readString().toString(),
        source.readString().toString(),
        source.readString().toString()
    )

    override fun describeContents() = 0

    /**
     * Writes the four strings in the order the Parcel constructor reads them. Reordering either
     * side would swap fields when the object is unparcelled.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(userName)
        writeString(email)
        writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SalesforceUserDto> = object : Parcelable.Creator<SalesforceUserDto> {
            override fun createFromParcel(source: Parcel): SalesforceUserDto =
                    SalesforceUserDto(source)

            override fun newArray(size: Int): Array<SalesforceUserDto?> = arrayOfNulls(size)
        }
    }
}
