/*
 * Holds one icon URL, which is written to and read back from a Parcel as a single string.
 */
package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable

data class IconPng(val url: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IconPng> {
            override fun createFromParcel(parcel: Parcel): IconPng {
                // The !! throws on a null read, so url is never null.
                return IconPng(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<IconPng?> {
                return arrayOfNulls(size)
            }
        }
    }
}
