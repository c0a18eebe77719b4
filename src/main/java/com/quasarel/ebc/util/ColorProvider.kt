package com.quasarel.ebc.util

import android.content.Context

/**
 * Colour source bound to the application context, assigned to ColorProviderFactory at startup.
 */
class ColorProvider(private val context: Context)
