/*
 * Describes a named place with an optional street address, meeting room, text coordinates and map
 * image path, and can be passed between Android components as a Parcelable. Its helpers turn these
 * fields into a display label, a geo URI query or a Maps LatLng. The parcel constructor reads the
 * six fields in the same order that writeToParcel writes them.
 */
package com.quasarel.ebc.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.quasarel.ebc.AppConfig

data class LocationDto constructor(
    val name: String,
    val streetAddress: String? = null,
    val meetingRoom: String? = null,
    val latitude: String? = null,
    val longitude: String? = null,
    val staticMapImageUrl: String? = null
) : Parcelable {

    /**
     * The string template makes the name non-null. The other five fields stay nullable as they
     * were read.
     */
    constructor(parcel: Parcel) : this(
        "${parcel.readString()}",
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Fills every field with an empty string rather than null. Because of this, getMapsUriQuery
     * still takes its street-address branch for such an instance.
     */
    constructor() : this("", "", "", "", "", "")

    /**
     * The image path is appended after a slash to the configured base URL, with no check on it.
     */
    fun getFloorPlanMapImageUrl() = "${AppConfig.imageBaseUrl}/$staticMapImageUrl"

    // Query part of a geo URI; the street address is preferred over coordinates.
    fun getMapsUriQuery(): String? =
        when {
            // Example: streetAddress "1 Main St" and name "HQ" give "0,0?q=" followed by the
            // encoded text "1 Main St(HQ)".
            streetAddress != null -> "0,0?q=${Uri.encode("$streetAddress($name)")}"
            latitude != null && longitude != null -> "$latitude,$longitude?q=${Uri.encode(name)}"
            else -> null
        }

    /**
     * Example: name "Lobby" with meetingRoom "2B" gives "Lobby - 2B". A null or blank room leaves
     * just "Lobby".
     */
    fun getDisplayName(): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append(name)
        if (!this.meetingRoom.isNullOrBlank()) {
            stringBuilder.append(" - ${this.meetingRoom}")
        }
        return stringBuilder.toString()
    }

    /**
     * Both strings must parse as doubles. If either one is null or not numeric, such as "abc", the
     * result is null.
     */
    fun getAddressLatLngFormat(): LatLng? {
        val latitudeValue = latitude?.toDoubleOrNull()
        val longitudeValue = longitude?.toDoubleOrNull()
        if(latitudeValue != null && longitudeValue != null) {
            return LatLng(latitudeValue, longitudeValue)
        }
        else return null
    }

    override fun describeContents(): Int = 0

    /**
     * The write order must match the read order in the parcel constructor, or the fields come back
     * shifted.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(streetAddress)
        parcel.writeString(meetingRoom)
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        parcel.writeString(staticMapImageUrl)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LocationDto> {
            override fun createFromParcel(parcel: Parcel): LocationDto {
                return LocationDto(parcel)
            }

            override fun newArray(size: Int): Array<LocationDto?> {
                return arrayOfNulls(size)
            }
        }
    }
}
