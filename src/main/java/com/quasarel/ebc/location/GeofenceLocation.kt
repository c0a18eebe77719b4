/*
 * One geofence parsed from JSON: name becomes the request ID, and radius is in metres.
 */
package com.quasarel.ebc.location

data class GeofenceLocation(val name: String,
                            val lat: Double,
                            val lng: Double,
                            val radius: Float)
