/*
 * Declares how the app hands intents, URLs and file attachments to other apps, and adds a helper
 * that opens this app's system settings page. The helper reaches its implementation through
 * ExternalLauncherFactory, so that must be set before any launch.
 */
package com.quasarel.ebc.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import androidx.fragment.app.Fragment

import com.quasarel.ebc.attachments.FileAttachment

interface ExternalLauncher {
    fun launch(context: Context, intent: Intent)
    fun launchForResult(activity: Activity, intent: Intent, requestCode: Int)
    fun launchUrl(context: Context, url: String?)
    fun externalAppExistsForIntent(context: Context, intent: Intent): Boolean
    fun croppedImageCapture(fragment: Fragment, width: Int, height: Int)
    fun openAttachment(context: Context, fileAttachment: FileAttachment): Boolean
}

fun Context.launchAppSettings() {
    // Uri.fromParts yields a package URI built from packageName, which tells the details-settings
    // screen which app to show.
    val intent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", packageName, null)
    )
    ExternalLauncherFactory.externalLauncher.launch(this, intent)
}
