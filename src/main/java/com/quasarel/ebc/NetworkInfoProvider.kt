/*
 * Reads connectivity, the Wi-Fi name and a local IPv4 address from system services and network
 * interfaces, returning false or an empty string whenever a service or value is missing.
 */
package com.quasarel.ebc

import android.content.Context
import com.quasarel.ebc.extensions.getConnectivityManager
import com.quasarel.ebc.extensions.getWifiManager
import java.net.NetworkInterface

class NetworkInfoProvider(private val context: Context) {

    val isConnected: Boolean
        get() {
            val connectivityManager = context.getConnectivityManager()
            val activeNetworkInfo = connectivityManager?.activeNetworkInfo
            // A missing manager or no active network both yield false.
            return activeNetworkInfo?.isConnected
                    ?: false
        }

    val currentSSID: String
        get() = context.getWifiManager()
                ?.connectionInfo
                ?.ssid
                ?.replace("\"", "")
                ?.trim() ?: ""

    /**
     * Get the first non-loopback IPv4 address
     * @return  address or empty string
     */
    val currentIPAddress: String
        get() {
            // Any exception while enumerating interfaces falls through to the empty-string result.
            try {
                for (networkInterface in NetworkInterface.getNetworkInterfaces()) {
                    for (address in networkInterface.inetAddresses) {
                        if (!address.isLoopbackAddress) {
                            val sAddr = address.hostAddress
                            // Host addresses containing a colon are treated as IPv6 and skipped.
                            val isIPv4 = sAddr.indexOf(':') < 0
                            if (isIPv4) {
                                return sAddr
                            }
                        }
                    }
                }
            } catch (ignored: Exception) {
            }

            return ""
        }

}
