/*
 * Checks that a launcher start of SplashActivity, with nothing else in its intent, hands on to
 * FlutterTabBarActivity. The second test runs the first under ArProcessBesideApp, so the same path
 * is checked while another process of the app is listed as running.
 */
package com.quasarel.ebc

import android.app.ActivityManager
import android.os.Process
import com.quasarel.ebc.flutter.FlutterTabBarActivity
import com.quasarel.ebc.login.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app started while its AR screen's process still runs beside it. */
class ArProcessBesideApp : TestEbcApplication() {
    override fun onCreate() {
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // The AR process gets the next pid so that it is not the test's own process. It is
        // registered before super.onCreate, so the app's start already sees it.
        shadowOf(activityManager).setProcesses(activityManager.runningAppProcesses +
            ActivityManager.RunningAppProcessInfo("com.quasarel.ebc.arExploreTheAtc", Process.myPid() + 1, null))
        super.onCreate()
    }
}

class StartupTest : AppTest() {

    @Test
    fun `J1 splash without a route opens the tab bar`() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Lets the splash's background work and main-looper posts finish before its started
        // activity is read.
        settle()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(FlutterTabBarActivity::class.java.name, next.component!!.className)
    }

    @Test
    @Config(application = ArProcessBesideApp::class)
    fun `J1 the app starts in full while its AR process runs beside it`() {
        `J1 splash without a route opens the tab bar`()
    }
}
