/*
 * Describes a rack by id, name, height and units in use, and makes it Parcelable by writing those
 * four values in a fixed order.
 */
package com.quasarel.floorplanview.dto

import android.os.Parcel
import android.os.Parcelable

data class RackDto(
    val id: Int,
    val name: String,
    val unitHeight: Int,
    val unitsInUse: Int
) : Parcelable {

    /**
     * Declared outside the constructor, so it is not parceled and not part of equals or copy; a
     * rack read from a Parcel starts with an empty list.
     */
    var assets: List<RackAsset> = emptyList()

    /**
     * Reads values in exactly the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(unitHeight)
        parcel.writeInt(unitsInUse)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RackDto> {
        override fun createFromParcel(parcel: Parcel): RackDto {
            return RackDto(parcel)
        }

        override fun newArray(size: Int): Array<RackDto?> {
            return arrayOfNulls(size)
        }
    }
}
