package com.quasarel.ebc.profile

import com.quasarel.ebc.AppTest
import com.quasarel.ebc.notifications.ProcessPerTestRunner
import com.quasarel.ebc.notifications.logInWithPin
import com.quasarel.ebc.services.VisitServiceFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(ProcessPerTestRunner::class)
class VisitServiceTest : AppTest() {

    @Test
    fun `J25 a check-in is deleted on the server`() {
        logInWithPin("ann.lee@acme.example", "A1B2C3")
        VisitRepositoryFactory.visitRepository.checkIn("visit-1", 1).blockingAwait()
        val checkIn = VisitRepositoryFactory.visitRepository.getVisitObservable().blockingFirst().single().checkIns!!.single()

        VisitServiceFactory.visitService.deleteCheckIn(checkIn.id!!).blockingAwait()
        assertEquals(listOf<Any>(), server.state.checkIns)
        assertEquals(listOf<Any>(), VisitRepositoryFactory.visitRepository.getVisitObservable().blockingFirst().single().checkIns)
    }
}
