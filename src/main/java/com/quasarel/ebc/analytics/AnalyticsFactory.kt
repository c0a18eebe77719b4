package com.quasarel.ebc.analytics

/**
 * Holds the app-wide [Analytics], assigned in EbcApplication at startup; reading it earlier throws
 * UninitializedPropertyAccessException.
 */
object AnalyticsFactory {
    lateinit var analytics: Analytics
}
