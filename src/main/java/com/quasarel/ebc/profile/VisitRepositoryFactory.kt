/*
 * Shares one VisitRepository, built with its default dependencies, across the app.
 */
package com.quasarel.ebc.profile

object VisitRepositoryFactory {

    val visitRepository: VisitRepository = VisitRepository()
}
