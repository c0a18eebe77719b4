/*
 * Declares a broadcast receiver whose handler takes no action on any intent it receives.
 */
package com.quasarel.ebc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AppUpgradeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
