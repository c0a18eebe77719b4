package com.quasarel.ebc

import java.lang.reflect.Method
import org.junit.After
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.shadows.ShadowLooper

/**
 * Runs each test in a sandbox of its own, as a device runs the app in a new process: Robolectric
 * otherwise keeps every object an earlier test's start made (Segment's singleton client, the
 * repositories and the network singletons holding that start's SessionManager), while
 * EbcApplication.onCreate runs again. Retrofit there starts as on a device, which it tells by the
 * VM's name: it answers enqueued calls (the login's) on the main thread, not on OkHttp's, where a
 * login's answer could reach a screen not yet resumed.
 */
class FreshAppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            // A class name of the test's own gives it a sandbox key, and so a class loader, of its own.
            .doNotAcquireClass("com.quasarel.ebc.FreshAppRunner.Process.${method.declaringClass.name}.${method.name}")
            .build()

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform", true, sandbox.robolectricClassLoader)
        } finally {
            System.setProperty("java.vm.name", vm)
        }
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

/**
 * Base of the app's tests: each is a new app process (FreshAppRunner) on TestEbcApplication's
 * backend stand-in of its own, stopped after it.
 */
@RunWith(FreshAppRunner::class)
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
    fun stopServer() = server.shutdown()
}
