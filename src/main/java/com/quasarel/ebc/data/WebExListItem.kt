/*
 * Wraps one WebExDto as an expandable-list parent whose only child is that same DTO, and parcels
 * it by nesting the DTO.
 */
package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem

data class WebExListItem(val webExItem: WebExDto) : ParentListItem, Parcelable {

    /**
     * Returns a single-element list, so expanding the row shows exactly one child.
     */
    override fun getChildItemList(): List<WebExDto> = listOf(webExItem)

    override fun isInitiallyExpanded(): Boolean = false

    /**
     * If no nested parcelable can be read, this falls back to reading the five strings straight
     * from the parcel.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable<WebExDto>(WebExDto::class.java.classLoader)?: WebExDto(parcel))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(webExItem, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WebExListItem> = object : Parcelable.Creator<WebExListItem> {
            override fun createFromParcel(parcel: Parcel): WebExListItem {
                return WebExListItem(parcel)
            }

            override fun newArray(size: Int): Array<WebExListItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
