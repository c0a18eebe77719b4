package com.quasarel.ebc

/**
 * The device's browser, by name and version.
 */
data class BrowserDto(val name: String, val version: String)
