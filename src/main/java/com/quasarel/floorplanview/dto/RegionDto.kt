/*
 * Describes a floor plan region by start point, size, orientation, type, restriction flag and the
 * entities it contains.
 */
package com.quasarel.floorplanview.dto

data class RegionDto(
    val id: Int,
    val name: String,
    val startX: Int,
    val startY: Int,
    val orientation: String,
    val floorPlanEntities: List<EntityDto>,
    val restricted: Boolean,
    val width: Int,
    val height: Int,
    val type: String
) {
    companion object
}
