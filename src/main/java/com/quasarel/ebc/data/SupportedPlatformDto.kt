/*
 * An internal pair of a minimum version string and an optional download link.
 */
package com.quasarel.ebc.data

internal data class SupportedPlatformDto(
    val minVersion: String,
    val downloadUrl: String?
)
