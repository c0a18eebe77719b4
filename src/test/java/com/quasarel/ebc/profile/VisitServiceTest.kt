/*
 * Checks ANN in to visit-1 through the visit repository and reads the id of the single check-in it
 * got. It deletes that check-in through the visit service and expects no check-ins left on the
 * server or in the repository's visit.
 */
package com.quasarel.ebc.profile

import com.quasarel.ebc.ANN
import com.quasarel.ebc.ANN_PIN
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.services.VisitServiceFactory
import com.quasarel.ebc.signIn
import org.junit.Assert.assertEquals
import org.junit.Test

class VisitServiceTest : AppTest() {

    @Test
    fun `J25 a check-in is deleted on the server`() {
        signIn(ANN, ANN_PIN)
        VisitRepositoryFactory.visitRepository.checkIn("visit-1", 1).blockingAwait()
        val checkIn = VisitRepositoryFactory.visitRepository.getVisitObservable().blockingFirst().single().checkIns!!.single()

        VisitServiceFactory.visitService.deleteCheckIn(checkIn.id!!).blockingAwait()
        assertEquals(listOf<Any>(), server.state.checkIns)
        assertEquals(listOf<Any>(), VisitRepositoryFactory.visitRepository.getVisitObservable().blockingFirst().single().checkIns)
    }
}
