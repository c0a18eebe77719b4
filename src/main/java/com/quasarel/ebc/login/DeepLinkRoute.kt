package com.quasarel.ebc.login

import android.os.Parcel
import android.os.Parcelable

/**
 * A route to a link given whole, as a notification's "url" extra carries it.
 */
data class DeepLinkRoute(val url: String) : SplashRoute {

    /**
     * Reads fields in the order writeToParcel writes them. A null read becomes the text "null".
     */
    constructor(parcel: Parcel) : this(parcel.readString().toString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DeepLinkRoute> {
        override fun createFromParcel(parcel: Parcel): DeepLinkRoute = DeepLinkRoute(parcel)

        override fun newArray(size: Int): Array<DeepLinkRoute?> = arrayOfNulls(size)
    }
}
