/*
 * Picks one scale factor that fits the floor plan inside the AR plane's extents on both axes.
 */
package com.quasarel.ebc.atclabs.exploretheatc.ar

import com.google.ar.core.Plane
import com.quasarel.floorplanview.dto.FloorPlanDto
import kotlin.math.min

class FloorPlanScaler {

    companion object {
        fun findScale(
            plane: Plane,
            floorPlan: FloorPlanDto
        ): Float {
            val horizontalScale = plane.extentX / floorPlan.width
            val verticalScale = plane.extentZ / floorPlan.height

            // The smaller ratio wins, so the limiting side fits.
            return min(horizontalScale, verticalScale)
        }
    }
}
