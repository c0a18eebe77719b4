package com.quasarel.ebc.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * IO timeout
 */
internal const val IO_TIMEOUT_SEC = 60L

/**
 * Add the body logging interceptor only for the dev, preprod and uat flavors; this build's flavor is prod.
 */
fun OkHttpClient.Builder.configureLoggingInterceptor(): OkHttpClient.Builder {
    if ("prod" in listOf("dev", "preprod", "uat")) {
        val logging = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }
        this.addInterceptor(logging)
    }
    // Returns the same builder so this can sit inside a builder chain.
    return this
}
