/*
 * Carries a short rack summary: id, name and unit count.
 */
package com.quasarel.floorplanview.dto

data class RackPreviewDto(
    val id: Int,
    val name: String,
    val units: Int
) {
    companion object
}
