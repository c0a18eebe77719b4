/*
 * Holds one rack asset with its identifiers, location, optional serial number and slot, and its
 * nested model.
 */
package com.quasarel.floorplanview.dto

data class RackAssetDto(
    val id: Int,
    val assetTag: String,
    val partDescription: String,
    val oemPartNumber: String,
    val locationName: String,
    val serialNumber: String?,
    val rackSlotPosition: Int?,
    val model: AssetModelDto
) {
    /**
     * An empty companion lets extension functions be declared on RackAssetDto.Companion.
     */
    companion object
}
