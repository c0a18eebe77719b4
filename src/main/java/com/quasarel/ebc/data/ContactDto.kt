/*
 * Holds a contact entry (id, type, value) that Android can pass in a Parcel, plus a helper that
 * finds a value by type in a list.
 */
package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable

data class ContactDto(val id: String? = null, val type: String? = null, var value: String? = null) : Parcelable {

    /**
     * Reads id, type, value in the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(source.readString(), source.readString(), source.readString())

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContactDto> = object : Parcelable.Creator<ContactDto> {
            override fun createFromParcel(source: Parcel): ContactDto = ContactDto(source)
            override fun newArray(size: Int): Array<ContactDto?> = arrayOfNulls(size)
        }
        // A type key to pass to getContactValue.
        const val PHONE = "phone"
    }
    override fun describeContents() = 0

    /**
     * Writes the fields in the same order that the Parcel constructor reads them back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(type)
        writeString(value)
    }
}

/**
 * Returns the value of the first entry whose type matches. It gives null when no entry matches,
 * when the list is empty, or when the matching entry's value is null.
 */
fun List<ContactDto>.getContactValue(type: String) = firstOrNull { type == it.type }?.value
