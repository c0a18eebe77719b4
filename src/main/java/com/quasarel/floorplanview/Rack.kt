/*
 * Holds one rack's id, name and the assets mounted in it.
 */
package com.quasarel.floorplanview

import com.quasarel.floorplanview.dto.RackAsset

data class Rack(val id: Int,
                val name: String,
                val assets: List<RackAsset>) {

    companion object
}
