package com.quasarel.opensourceattributionui

/**
 * JSON Model Definition.
 */
data class License(val license: String, val license_url: String)
