/*
 * Android helpers on Context, Activity and Fragment: typed system-service lookups, permission
 * checks that need every listed permission granted, matching runtime permission requests, and
 * theme-attribute reads. Permission requests deliver their results to the caller's
 * onRequestPermissionsResult under the given request code, where isPermissionGranted can test the
 * grant array. Styled-attribute reads go through recycle, so the TypedArray is released once the
 * value has been read.
 */
package com.quasarel.ebc.extensions

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.annotation.ColorRes
import androidx.annotation.StyleableRes
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.fragment.app.Fragment

fun Context.getBluetoothManager(): BluetoothManager =
    getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

fun Context.getWifiManager(): WifiManager =
    applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

fun Context.getConnectivityManager(): ConnectivityManager =
    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

/**
 * True only when both fine and coarse location are granted; if either is missing, the result is
 * false.
 */
fun Context.hasForegroundLocationPermission(): Boolean {
    return ActivityCompat.checkSelfPermission(
        this,
        Manifest.permission.ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
}

fun Context.hasBackgroundLocationPermission(): Boolean {
    return ActivityCompat.checkSelfPermission(
        this,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    ) == PackageManager.PERMISSION_GRANTED
}

fun Context.hasBluetoothPermission(): Boolean {
    return ActivityCompat.checkSelfPermission(
        this,
        Manifest.permission.BLUETOOTH_CONNECT
    ) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED
}

fun Context.hasStoragePermission(): Boolean {
    return ActivityCompat.checkSelfPermission(
        this,
        Manifest.permission.READ_EXTERNAL_STORAGE
    ) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
}

/**
 * Reflects whether the user has enabled notifications for this app, not the result of a runtime
 * permission request.
 */
fun Context.hasNotificationPermission(): Boolean {
    return NotificationManagerCompat.from(this).areNotificationsEnabled()
}

fun Context.startNewTask(intent: Intent) {
    // CLEAR_TASK takes effect only together with NEW_TASK; the pair clears the existing task, so
    // the started activity becomes the only one on the back stack. The passed intent is modified
    // in place.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .let(::startActivity)
}

fun Context.isLocationEnabled() =
    (getSystemService(Context.LOCATION_SERVICE) as LocationManager).let(
        LocationManagerCompat::isLocationEnabled
    )

/**
 * True only when the interruption filter is ALL, so any active Do Not Disturb mode gives false.
 */
fun Context.isNotificationEnabled(): Boolean =
    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).currentInterruptionFilter ==
            NotificationManager.INTERRUPTION_FILTER_ALL

/**
 * Requests the two Bluetooth permissions in the same call as the location pair, so the result
 * arrives with four entries.
 */
fun Activity.requestForegroundLocationPermissions(requestCode: Int) {
    arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.BLUETOOTH_CONNECT,
        Manifest.permission.BLUETOOTH_SCAN
    ).let { permissions ->
        ActivityCompat.requestPermissions(
            this, permissions,
            requestCode
        )
    }
}

/**
 * This variant goes through the fragment's own requestPermissions, so the result is delivered to
 * this fragment, and it asks only for the location pair.
 */
fun Fragment.requestForegroundLocationPermissions(requestCode: Int) {
    arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    ).let { requestPermissions(it, requestCode) }
}

fun Fragment.requestBackgroundLocationPermissions(requestCode: Int) {
    arrayOf(
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    ).let { requestPermissions(it, requestCode) }
}

fun Fragment.requestStoragePermissions(requestCode: Int) {
    arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    ).let { requestPermissions(it, requestCode) }
}

fun Activity.requestStoragePermissions(requestCode: Int) {
    arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    ).let { ActivityCompat.requestPermissions(this, it, requestCode) }
}

fun Activity.requestBluetoothPermissions(requestCode: Int) {
    arrayOf(
        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN
    ).let { ActivityCompat.requestPermissions(this, it, requestCode) }
}

/**
 * An empty array, as returned when the request is interrupted, counts as not granted. Otherwise
 * every entry must be granted, e.g. [GRANTED, DENIED] gives false.
 */
fun isPermissionGranted(grantResults: IntArray): Boolean {
    return grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}

fun Context.getScreenWidthInPx(): Int {
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = windowManager.defaultDisplay
    val metrics = DisplayMetrics()
    display.getMetrics(metrics)
    return metrics.widthPixels
}

/**
 * Builds an explicit intent that targets class T; reified lets T::class be read at runtime.
 */
inline fun <reified T : Any> Context.intentFor(): Intent = Intent(this, T::class.java)

/**
 * Index 0 is the single requested attribute, and 0 is returned if the theme does not define it.
 */
fun Context.getStyledDimension(@StyleableRes styledDimensionId: Int): Float =
    recycle(theme.obtainStyledAttributes(intArrayOf(styledDimensionId))) { it.getDimension(0, 0F) }

/**
 * Same read as getStyledDimension, but rounded to whole pixels by getDimensionPixelSize.
 */
fun Context.getStyledDimensionPixelSize(@StyleableRes styledDimensionId: Int): Int =
    recycle(theme.obtainStyledAttributes(intArrayOf(styledDimensionId))) { it.getDimensionPixelSize(0, 0) }

// Runs the block on the typed array, then recycles the array.
fun <T : TypedArray, R> recycle(receiver: T, block: (T) -> R): R =
    block(receiver).also { receiver.recycle() }

/**
 * Returns a resolved ARGB int, not the resource id.
 */
fun Context.colorCompat(@ColorRes colorId: Int) = ContextCompat.getColor(this, colorId)
