/** Stand-in for AltBeacon's BeaconConsumer (not served here): told when the beacon manager it binds is ready. */
package org.altbeacon.beacon

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection

interface BeaconConsumer {

    fun onBeaconServiceConnect()

    fun getApplicationContext(): Context

    fun unbindService(connection: ServiceConnection)

    fun bindService(intent: Intent?, connection: ServiceConnection, mode: Int): Boolean
}
