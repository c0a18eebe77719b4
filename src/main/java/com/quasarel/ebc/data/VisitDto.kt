/*
 * Holds a visit's id, optional barcode and optional event, buildings and check-ins.
 */
package com.quasarel.ebc.data

data class VisitDto(
        val id: String,
        val barcode: String?,
        val event: EventDto? = null,
        val buildings: List<BuildingDto>? = null,
        val checkIns: List<CheckInDto>? = null
) {
    companion object
}
