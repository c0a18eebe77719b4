package com.quasarel.ebc

import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Base of the app's tests: each runs on TestEbcApplication's backend stand-in, whose state is back
 * to the seed after each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server get() = TestEbcApplication.server

        /** Lets work on io threads finish, then runs what it posted to the main looper. */
        fun settle(times: Int = 20) = repeat(times) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
    }

    @After
    fun resetServer() = server.reset()
}
