package com.quasarel.ebc.util

import android.content.Context
import android.location.Address
import android.location.Geocoder
import java.io.IOException

class AndroidEbcGeocoder(private val context: Context) : EbcGeocoder {

    override fun getFromLocationName(address: String): List<Address> {
        val geocoder = Geocoder(context)

        return try {
            // Asks the platform geocoder for at most one match; it may answer null for none.
            geocoder.getFromLocationName(address, 1) ?: listOf()
        } catch (e: IOException) {
            listOf()
        } catch (e: IllegalArgumentException) {
            listOf()
        }
    }

}
