@file:JvmName("ExternalLauncherKt")

package com.quasarel.ebc.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

fun Context.launchAppSettings() {
    // The package URI selects this app's own details screen in system settings.
    val intent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", packageName, null)
    )
    ExternalLauncherFactory.externalLauncher.launch(this, intent)
}
