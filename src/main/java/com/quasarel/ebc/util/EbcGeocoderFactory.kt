/*
 * Holds the shared EbcGeocoder; it must be assigned before first read.
 */
package com.quasarel.ebc.util

object EbcGeocoderFactory {

    lateinit var geocoder: EbcGeocoder
}
