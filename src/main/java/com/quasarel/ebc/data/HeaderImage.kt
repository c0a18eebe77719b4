/*
 * Describes a header image by its attachment id, resource id, full URL and thumbnail URL, and
 * implements Parcelable so it can be written to and rebuilt from a Parcel.
 */
package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable

data class HeaderImage(val attachmentId: String, val resourceId: String, val url: String, val thumbnailUrl: String) :
    Parcelable {
    /**
     * The write order must match the argument order that createFromParcel reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(attachmentId)
        parcel.writeString(resourceId)
        parcel.writeString(url)
        parcel.writeString(thumbnailUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HeaderImage> {
            override fun createFromParcel(parcel: Parcel): HeaderImage {
                // Strings are read in the order they were written; each !! throws if a read
                // returns null.
                return HeaderImage(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<HeaderImage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
