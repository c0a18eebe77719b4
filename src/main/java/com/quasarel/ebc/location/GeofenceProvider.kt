/*
 * Loads geofence locations from JSON asset files. The file names come from a string set stored in
 * SharedPreferences, and when that key is absent only geofences.json is used. The parsed lists of
 * all the named files are concatenated into one list for GeofenceHelper.
 */
package com.quasarel.ebc.location

import android.content.Context

import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.quasarel.ebc.network.GsonFactory

import java.io.InputStreamReader
import java.util.ArrayList

class GeofenceProvider(val context: Context) {

    companion object {
        const val GEOFENCE_LOCATION_FILES_PREFERENCES = "GEOFENCE_LOCATION_FILES_PREFERENCES"
        const val GEOFENCE_LOCATION_FILES_KEY = "files"
        val GEOFENCE_LOCATION_FILES = setOf("geofences.json")
        val GEOFENCE_LOCATION_FILES_DEBUG = setOf("geofences.json", "geofences-debug.json")
    }

    private fun getLocationFiles(): Set<String> {
        return context.getSharedPreferences(GEOFENCE_LOCATION_FILES_PREFERENCES, Context.MODE_PRIVATE)
                .getStringSet(GEOFENCE_LOCATION_FILES_KEY, GEOFENCE_LOCATION_FILES)!!
    }

    fun getGeofences(): List<GeofenceLocation> = getLocationFiles().flatMap { fileName ->
        JsonReader(InputStreamReader(context.assets.open(fileName))).use { reader ->
            GsonFactory.gson.fromJson<List<GeofenceLocation>>(reader, object : TypeToken<ArrayList<GeofenceLocation>>() {}.type)
        }
    }
}
