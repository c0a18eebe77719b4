package com.quasarel.ebc.data

/**
 * A building of a visit; code is the building code a check-in carries.
 */
data class BuildingDto(
        val code: Int,
        val name: String?
)
