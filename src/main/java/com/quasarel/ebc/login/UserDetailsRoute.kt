/*
 * A route that carries one connection id, which SplashPresenter places in a profile URL. The id is
 * written to a Parcel and read back as a single string.
 */
package com.quasarel.ebc.login

import android.os.Parcel
import android.os.Parcelable

data class UserDetailsRoute(val connectionId: String) : SplashRoute {

    /**
     * readString() can return null, and toString() turns that into the text "null" rather than
     * throwing.
     */
    constructor(parcel: Parcel) : this(parcel.readString().toString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(connectionId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UserDetailsRoute> {
        override fun createFromParcel(parcel: Parcel): UserDetailsRoute = UserDetailsRoute(parcel)

        override fun newArray(size: Int): Array<UserDetailsRoute?> = arrayOfNulls(size)
    }
}
