/*
 * Reads the device brand, model and SDK level from Build on every property access.
 */
package com.quasarel.ebc.analytics

import android.os.Build

class AndroidInfoProvider {
    val deviceBrand: String
        get() = Build.BRAND
    val deviceModel: String
        get() = Build.MODEL
    val deviceSdkString: String
        get() = Build.VERSION.SDK_INT.toString()
}
