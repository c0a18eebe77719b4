package com.quasarel.ebc

/**
 * The device's browser engine, by name and version.
 */
data class EngineDto(val name: String, val version: String)
