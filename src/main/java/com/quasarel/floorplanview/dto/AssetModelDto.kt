/*
 * Plain value holder for an asset model's maker, category, rack-unit height and image.
 */
package com.quasarel.floorplanview.dto

data class AssetModelDto(
        val id: Int,
        val name: String,
        val manufacturerName: String,
        val categoryName: String,
        val rackUnits: Int,
        val image: String
) {

    companion object
}
