/*
 * Carries a required device description plus optional resource and event-type properties for an
 * analytics model.
 */
package com.quasarel.ebc

internal data class AnalyticsModelDto(
    val device: DeviceDto,
    val resource: UserProperty? = null,
    val eventType: UserProperty? = null
)
