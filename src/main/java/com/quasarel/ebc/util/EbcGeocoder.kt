/*
 * Contract for turning a free-text address into matching Android Address results.
 */
package com.quasarel.ebc.util

import android.location.Address

interface EbcGeocoder {
    fun getFromLocationName(address: String): List<Address>
}
