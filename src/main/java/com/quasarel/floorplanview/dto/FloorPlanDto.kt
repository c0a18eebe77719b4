/*
 * Describes one floor plan's size and order; its regions default to null when none are given.
 */
package com.quasarel.floorplanview.dto

data class FloorPlanDto(
        val id: Int,
        val name: String,
        val width: Int,
        val height: Int,
        val order: Int,
        val floorPlanRegions: List<RegionDto>? = null
) {

    companion object
}
