/*
 * Carries the account's logo path between components as a Parcelable. writeToParcel writes
 * imageUrl and the Parcel constructor reads it back in the same order, and a null stays null.
 */
package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable

/**
 * The user's account (company). imageUrl is the logo path relative to the image server.
 */
data class AccountDto(
    val imageUrl: String? = null
) : Parcelable {

    constructor(source: Parcel) : this(
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(imageUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountDto> = object : Parcelable.Creator<AccountDto> {
            override fun createFromParcel(source: Parcel): AccountDto = AccountDto(source)

            override fun newArray(size: Int): Array<AccountDto?> = arrayOfNulls(size)
        }
    }
}
