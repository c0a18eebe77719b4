/*
 * A splash route that carries one event id through a Parcel: writeToParcel writes the id as a
 * string, and the parcel constructor reads that one string back.
 */
package com.quasarel.ebc.login

import android.os.Parcel
import android.os.Parcelable

data class EventDetailsRoute(val eventId: String) : SplashRoute {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) { parcel.writeString(eventId) }

    constructor(parcel: Parcel) : this(parcel.readString().toString())

    companion object CREATOR : Parcelable.Creator<EventDetailsRoute> {
        override fun createFromParcel(parcel: Parcel) = EventDetailsRoute(parcel)
        override fun newArray(size: Int): Array<EventDetailsRoute?> = arrayOfNulls(size)
    }
}
