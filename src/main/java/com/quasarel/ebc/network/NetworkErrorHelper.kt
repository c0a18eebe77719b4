package com.quasarel.ebc.network

import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import retrofit2.HttpException

/**
 * True for connection-level failures: timeouts, unresolved hosts, TLS errors, and refused or
 * unreachable connections. HTTP error statuses return false.
 */
fun Throwable.isNetworkError(): Boolean {
    return when (this) {
        is SocketTimeoutException,
        is UnknownHostException,
        is SSLException,
        is NoRouteToHostException,
        is ConnectException -> true
        else -> false
    }
}

/**
 * True only for a Retrofit HttpException carrying this status; for example, isHttpError(401) on a
 * 401 response.
 */
fun Throwable.isHttpError(code: Int): Boolean {
    return this is HttpException && code() == code
}
