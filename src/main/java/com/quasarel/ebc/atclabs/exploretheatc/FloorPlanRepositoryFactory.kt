/*
 * Lazily builds one shared repository so every presenter reuses its caches.
 */
package com.quasarel.ebc.atclabs.exploretheatc

object FloorPlanRepositoryFactory {

    val floorPlanRepository: FloorPlanRepository by lazy { FloorPlanRepository() }
}
