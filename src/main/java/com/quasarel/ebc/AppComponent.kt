/*
 * Supplies an app-start hook with an empty body and an OkHttp builder extension that returns the
 * builder unchanged.
 */
package com.quasarel.ebc

import android.content.Context
import okhttp3.OkHttpClient

fun onAppCreate(context: Context) {

}

fun OkHttpClient.Builder.configureDebugDrawerInterceptors(): OkHttpClient.Builder {
    return this
}
