/*
 * Models a category that serves as an expandable parent row whose children are its topics, and
 * flattens it to and from an Android Parcel. writeToParcel and Creator.createFromParcel must
 * handle fields in the same order. The nullable icon and topic list each get an int flag first, 0
 * for null and 1 for present. Topics also carry a count so the reader knows how many to read.
 */
package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem

data class CategoryDto(
    val id: Long,
    val title: String,
    val slug: String,
    val createdBy: Long,
    val shortName: String,
    val description: String?,
    val topicUrl: String,
    val iconPng: IconPng?,
    val topics: List<TopicDto>?
) : AtcLabsItem, ParentListItem,
    Parcelable {

    override fun getChildItemList(): MutableList<TopicDto> {
        // Null topics give a new empty list, so the row has no children; a new list is returned,
        // so changing it leaves topics unchanged.
        return topics?.toMutableList() ?: mutableListOf()
    }

    override fun isInitiallyExpanded(): Boolean {
        return false
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(slug)
        parcel.writeLong(createdBy)
        parcel.writeString(shortName)
        parcel.writeString(description)
        parcel.writeString(topicUrl)
        if (iconPng == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // IconPng writes its own fields inline, so IconPng.CREATOR must read back exactly what
            // it wrote.
            iconPng.writeToParcel(parcel, flags)
        }
        if (topics == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // For two topics the parcel gets 1, then 2, then each topic's fields in list order.
            parcel.writeInt(topics.size)
            topics.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CategoryDto> = Creator()
    }

    class Creator : Parcelable.Creator<CategoryDto> {
        override fun createFromParcel(parcel: Parcel): CategoryDto {
            return CategoryDto(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt().let { if (it == 0) null else IconPng.CREATOR.createFromParcel(parcel) },
                parcel.readInt().let {
                    if (it == 0) null else ArrayList<TopicDto>().apply {
                        // The count is read once as the range end; a count of 0 gives an empty,
                        // non-null list.
                        for (i in 0 until parcel.readInt()) {
                            add(TopicDto.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<CategoryDto?> {
            return arrayOfNulls(size)
        }
    }
}
