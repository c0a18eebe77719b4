/*
 * One shared client whose every request passes through AuthenticationInterceptor, so requests get
 * auth headers and a refresh-and-retry on a 401. Read and write timeouts are both IO_TIMEOUT_SEC
 * seconds.
 */
package com.quasarel.ebc.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Singleton holding the OkHttpClient needed for authenticated network requests.
 */
object AuthorizedOkHttpSingleton {
    val client: OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(AuthenticationInterceptor())
            .configureLoggingInterceptor()
            .readTimeout(IO_TIMEOUT_SEC, TimeUnit.SECONDS)
            .writeTimeout(IO_TIMEOUT_SEC, TimeUnit.SECONDS)
            .build()
}
