/*
 * Describes a topic by its ids, title, slug, category and update info, and makes it Parcelable.
 * writeToParcel and createFromParcel must agree on one fixed sequence of longs and strings. The
 * companion object is itself the CREATOR.
 */
package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable

data class TopicDto(
    val id: Long,
    val title: String,
    val slug: String,
    val createdBy: Long,
    val lastUpdateDate: String?,
    val lastUpdatedBy: Long,
    val categoryId: Long,
    val categoryUrl: String?,
    val description: String?
) : Parcelable {

    /**
     * The order is: a long, two strings, a long, a string, two longs, two strings.
     * createFromParcel must read this same sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(slug)
        parcel.writeLong(createdBy)
        parcel.writeString(lastUpdateDate)
        parcel.writeLong(lastUpdatedBy)
        parcel.writeLong(categoryId)
        parcel.writeString(categoryUrl)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes the companion itself the static creator that the
     * Parcelable framework requires.
     */
    companion object CREATOR : Parcelable.Creator<TopicDto> {

        override fun createFromParcel(parcel: Parcel): TopicDto {
            return TopicDto(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TopicDto?> {
            return arrayOfNulls(size)
        }
    }
}
