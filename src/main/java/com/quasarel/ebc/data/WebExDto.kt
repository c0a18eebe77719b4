/*
 * Carries five nullable WebEx strings and makes them Parcelable so they can be passed between
 * Android components. The parcel constructor rebuilds an instance that writeToParcel wrote.
 */
package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable

data class WebExDto(
        val hostKey: String?,
        val url: String?,
        val name: String?,
        val password: String?,
        val sipAddress: String?) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * would shift values into the wrong properties.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(hostKey)
        parcel.writeString(url)
        parcel.writeString(name)
        parcel.writeString(password)
        parcel.writeString(sipAddress)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the static field Android looks up to unparcel this type.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WebExDto> = object : Parcelable.Creator<WebExDto> {
            override fun createFromParcel(parcel: Parcel): WebExDto {
                return WebExDto(parcel)
            }

            override fun newArray(size: Int): Array<WebExDto?> {
                return arrayOfNulls(size)
            }
        }
    }
}
