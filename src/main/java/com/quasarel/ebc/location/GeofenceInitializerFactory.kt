/*
 * Shared GeofenceInitializer; it must be assigned before its first read, or lateinit throws.
 */
package com.quasarel.ebc.location

object GeofenceInitializerFactory {
    lateinit var geofenceInitializer: GeofenceInitializer
}
