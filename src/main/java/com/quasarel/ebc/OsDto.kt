package com.quasarel.ebc

/**
 * The device's operating system, by name and version.
 */
data class OsDto(val name: String, val version: String)
