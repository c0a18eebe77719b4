/*
 * Carries one floor-plan entity with its size, position, type and optional rack, and lets it pass
 * through an Android Parcel. writeToParcel and the Parcel constructor must handle the fields in
 * the same order.
 */
package com.quasarel.floorplanview.dto

import android.os.Parcel
import android.os.Parcelable
import com.quasarel.ebc.extensions.clamp

data class EntityDto(val id: Int,
                     val name: String,
                     val width: Int,
                     val height: Int,
                     val xPosition: Int,
                     val yPosition: Int,
                     val type: String,
                     val offset: Int,
                     val order: Int,
                     val rack: RackDto?) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A null string read back
     * becomes the text "null" through toString() rather than failing.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString().toString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString().toString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readParcelable(RackDto::class.java.classLoader))

    /**
     * Divides units in use by unit height and passes the result to clamp with bounds 0f and 1f.
     * With no rack this is 0/1 = 0, and 30 of 42 units gives about 0.71. A unitHeight of 0 gives
     * Infinity or NaN before clamping.
     */
    val fullness get() = clamp(0f, 1f,
            (rack?.unitsInUse ?: 0).div((rack?.unitHeight ?: 1).toFloat()))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(id)
            writeString(name)
            writeInt(width)
            writeInt(height)
            writeInt(xPosition)
            writeInt(yPosition)
            writeString(type)
            writeInt(offset)
            writeInt(order)
            // The rack goes last to match the constructor's read order, and it may be null.
            writeParcelable(rack, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EntityDto> {
        override fun createFromParcel(parcel: Parcel): EntityDto = EntityDto(parcel)

        override fun newArray(size: Int): Array<EntityDto?> = Array(size) { null }
    }

}
