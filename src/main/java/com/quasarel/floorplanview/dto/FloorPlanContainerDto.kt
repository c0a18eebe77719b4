/*
 * Wraps the list of floor plans under a single data field.
 */
package com.quasarel.floorplanview.dto

data class FloorPlanContainerDto(val data: List<FloorPlanDto>) {

    companion object
}
