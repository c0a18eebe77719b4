/*
 * A splash route that carries no data: nothing is written to the parcel and nothing is read back,
 * so a restored instance matches a new one.
 */
package com.quasarel.ebc.login

import android.os.Parcel
import android.os.Parcelable

class BarcodeRoute : SplashRoute {
    constructor()

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) { }

    constructor(parcel: Parcel) : this()

    companion object CREATOR : Parcelable.Creator<BarcodeRoute> {
        override fun newArray(size: Int): Array<BarcodeRoute?> = arrayOfNulls(size)
        override fun createFromParcel(parcel: Parcel): BarcodeRoute = BarcodeRoute(parcel)
    }
}
