/*
 * A splash route with no fields: writeToParcel writes nothing and the parcel constructor reads
 * nothing, so restoring one simply builds a new instance.
 */
package com.quasarel.ebc.login

import android.os.Parcel
import android.os.Parcelable

class EventsRoute : SplashRoute {
    constructor()

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) { }

    constructor(parcel: Parcel) : this()

    companion object CREATOR : Parcelable.Creator<EventsRoute> {
        override fun createFromParcel(parcel: Parcel) = EventsRoute(parcel)
        override fun newArray(size: Int): Array<EventsRoute?> = arrayOfNulls(size)
    }
}
