/*
 * Describes a contributor by id, full name, initials and an optional image URL, title and
 * organization. A nested Creator, exposed as CREATOR, lets Android rebuild it from a Parcel.
 */
package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable

data class Contributor(val id: Long,
                       val fullName: String,
                       val initials: String,
                       val imageUrl: String?,
                       val title: String?,
                       val organization: String?) : Parcelable {

    override fun describeContents(): Int {

        return 0
    }

    /**
     * Writes the fields in constructor order. createFromParcel must read them back in the same
     * order and types, or values shift into the wrong fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {

            writeLong(id)
            writeString(fullName)
            writeString(initials)
            writeString(imageUrl)
            writeString(title)
            writeString(organization)
        }
    }

    class Creator : Parcelable.Creator<Contributor> {
        override fun createFromParcel(parcel: Parcel): Contributor {

            // fullName and initials are non-null, so a parcel that holds null for either throws a
            // NullPointerException through !!.
            return Contributor(
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Contributor?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Contributor> = Creator()
    }
}
