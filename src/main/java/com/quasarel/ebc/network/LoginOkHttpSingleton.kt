package com.quasarel.ebc.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Singleton holding the OkHttpClient needed for unauthenticated login network requests
 */
object LoginOkHttpSingleton {

    /**
     * No auth interceptor, because login requests are sent before a session exists.
     */
    val client: OkHttpClient =
        OkHttpClient.Builder()
            .configureLoggingInterceptor()
            .readTimeout(IO_TIMEOUT_SEC, TimeUnit.SECONDS)
            .build()
}
