/*
 * Groups the engine, platform, OS and browser descriptions of a device.
 */
package com.quasarel.ebc

internal data class DeviceDto(
    val engine: EngineDto,
    val platform: PlatformDto,
    val os: OsDto,
    val browser: BrowserDto
)
