/*
 * Models one slot in a rack, where a one-unit slot with no URL, model, maker or category counts as
 * empty.
 */
package com.quasarel.floorplanview.dto

data class RackAsset(val id: Int = -1,
                     val rackPosition: Int?,
                     val assetUrl: String? = null,
                     val rackUnits: Int,
                     val modelName: String? = null,
                     val manufacturer: String? = null,
                     val category: String? = null) {

    /**
     * Ignores id and rackPosition, so the result of empty() is empty at any position.
     */
    fun isEmpty(): Boolean {
        return assetUrl == null && rackUnits == 1
                && modelName == null && manufacturer == null
                && category == null
    }

    companion object {
        /**
         * Builds a one-unit placeholder with id -1 that isEmpty reports as empty.
         */
        fun empty(position: Int?) = RackAsset(rackPosition = position, rackUnits = 1)
    }
}
