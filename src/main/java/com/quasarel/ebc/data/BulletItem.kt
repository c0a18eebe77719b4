package com.quasarel.ebc.data

import android.os.Parcel
import android.os.Parcelable

// Data class representing a BulletItem that contains its text
data class BulletItem(
    val bulletItem: String?  // The text content of the bullet item, nullable
) : Parcelable {
    // Write the BulletItem object to a Parcel
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bulletItem)
    }
    override fun describeContents(): Int {
        return 0
    }
    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Parcel looks
     * up.
     */
    companion object CREATOR : Parcelable.Creator<BulletItem> {
        // Creates a BulletItem object from a Parcel
        override fun createFromParcel(parcel: Parcel): BulletItem {
            // A null written by writeToParcel reads back as null, which fits the nullable field.
            return BulletItem(parcel.readString())
        }
        // Creates an array of BulletItem objects
        override fun newArray(size: Int): Array<BulletItem?> {
            return arrayOfNulls(size)
        }
    }
}
