/*
 * Holds the app-wide ContentResolver. Reading it before assignment throws.
 */
package com.quasarel.ebc.util

import android.content.ContentResolver

object ContentResolverProvider {
    lateinit var contentResolver: ContentResolver
}
