/*
 * A single shared synchronizer, so interceptors built with default arguments share one lock and
 * one pending refresh.
 */
package com.quasarel.ebc.network

object TokenRefreshSynchronizerSingleton {
    val tokenRefreshSynchronizer = TokenRefreshSynchronizer()
}
