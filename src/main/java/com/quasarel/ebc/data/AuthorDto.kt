package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable

// Data class representing the Author DTO with Parcelable support
data class AuthorDto(
    val id: Long,  // Unique identifier for the author
    val wwtUserId: Long,  // User ID associated with the author
    val userName: String,  // Username of the author
    val initials: String,  // Initials of the author
    val email: String?,  // Optional email address of the author
    val department: String,  // Department of the author
    val fullName: String,  // Full name of the author
    val title: String?,  // Optional author title
    val imageUrl: String  // URL of the author's image
) : Parcelable {
    // Writes data to the Parcel object
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Fields are written by position, so this order must match the reads in createFromParcel
        // exactly; adding or moving a field means changing both.
        parcel.writeLong(id)
        parcel.writeLong(wwtUserId)
        parcel.writeString(userName)
        parcel.writeString(initials)
        parcel.writeString(email)
        parcel.writeString(department)
        parcel.writeString(fullName)
        parcel.writeString(title)
        parcel.writeString(imageUrl)
    }
    // No special content to describe
    override fun describeContents(): Int {
        return 0
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AuthorDto> = Creator()
    }
    class Creator : Parcelable.Creator<AuthorDto> {
        // Creates an instance of AuthorDto from the Parcel
        override fun createFromParcel(parcel: Parcel): AuthorDto {
            // The !! reads fail only if a non-null field arrives as null, which writeToParcel
            // never writes.
            return AuthorDto(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!
            )
        }
        // Creates an array of AuthorDto objects
        override fun newArray(size: Int): Array<AuthorDto?> {
            return arrayOfNulls(size)
        }
    }
}
