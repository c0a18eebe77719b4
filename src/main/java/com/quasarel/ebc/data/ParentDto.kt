/*
 * Links to a parent item by content id and content type, and can be passed between Android
 * components as a Parcelable. The constants give the known type values. The list extensions below
 * use them to pick the event or agenda-item parent.
 */
package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable

data class ParentDto constructor(
    val contentId: String,
    val contentType: String
) : Parcelable {
    /**
     * Reads the two fields in the same order that writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        "${parcel.readString()}",
        "${parcel.readString()}"
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contentId)
        parcel.writeString(contentType)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ParentDto> {
            override fun createFromParcel(parcel: Parcel): ParentDto {
                return ParentDto(parcel)
            }

            override fun newArray(size: Int): Array<ParentDto?> {
                return arrayOfNulls(size)
            }
        }

        const val AGENDA_ITEM = "agendaItem"
        const val EVENT = "event"
    }
}

/**
 * Returns the first parent whose type is "event", or null if none matches or the list is empty.
 * Any later duplicates are ignored.
 */
val List<ParentDto>.event: ParentDto?
    get() = this.firstOrNull {
        it.contentType == ParentDto.EVENT
    }

/**
 * Finds the first match in the same way, but for "agendaItem".
 */
val List<ParentDto>.agendaItem: ParentDto?
    get() = this.firstOrNull {
        it.contentType == ParentDto.AGENDA_ITEM
    }
