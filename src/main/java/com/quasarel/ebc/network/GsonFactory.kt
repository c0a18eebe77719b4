/*
 * Builds one default Gson instance and a Retrofit converter factory that wraps it, so JSON parsing
 * is set up in one place.
 */
package com.quasarel.ebc.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Singleton containing the Gson converter.
 */
object GsonFactory {

    val gson: Gson = GsonBuilder().create()

    val gsonConverterFactory: GsonConverterFactory = GsonConverterFactory.create(gson)
}
