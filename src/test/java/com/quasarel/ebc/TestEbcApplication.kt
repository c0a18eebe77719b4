package com.quasarel.ebc

import android.Manifest
import com.quasarel.ebc.server.EbcServer
import org.robolectric.Shadows.shadowOf

/**
 * The app as a device runs it after install, picked by Robolectric by its name: the install-time
 * permissions are granted and the backend stand-in is up, with AppConfig pointed at it, before
 * EbcApplication's own start runs.
 */
open class TestEbcApplication : EbcApplication() {

    companion object {
        /** One backend for this app process: the Retrofit factories keep the first URL they read. */
        val server: EbcServer by lazy { EbcServer.start().apply { pointAppAt() } }
    }

    override fun onCreate() {
        shadowOf(this).grantPermissions(
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.WAKE_LOCK
        )
        server
        super.onCreate()
    }
}
