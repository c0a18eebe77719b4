/*
 * Holds one check-in: an optional id, a date, a visit id and a building code.
 */
package com.quasarel.ebc.data

import java.util.Date

data class CheckInDto(val id: String? = null, val date: Date, val visitId: String, val buildingCode: Int) {
    companion object
}
