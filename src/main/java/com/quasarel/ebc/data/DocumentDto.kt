/*
 * Carries a document record that can be passed between Android components as a Parcelable, writing
 * and reading its six fields in one fixed order.
 */
package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable

@Suppress("UNUSED")
data class DocumentDto(
    val id: String,
    val name: String,
    val attachId: String,
    val link: String,
    val customerVisible: Boolean,
    val type: String
) : Parcelable {

    // Missing strings are read back as "null"
    constructor(source: Parcel) : this(
        source.readString().toString(),
        source.readString().toString(),
        source.readString().toString(),
        source.readString().toString(),
        1 == source.readInt(),
        source.readString().toString()
    )

    /**
     * Returns 0 because no field holds a file descriptor or other special object.
     */
    override fun describeContents() = 0

    /**
     * The write order must match the Parcel constructor exactly; the Boolean is stored as an int,
     * 1 for true and 0 for false.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(attachId)
        dest.writeString(link)
        dest.writeInt(if (customerVisible) 1 else 0)
        dest.writeString(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentDto> = object : Parcelable.Creator<DocumentDto> {
            override fun createFromParcel(source: Parcel): DocumentDto = DocumentDto(source)
            override fun newArray(size: Int): Array<DocumentDto?> = arrayOfNulls(size)
        }
    }
}
