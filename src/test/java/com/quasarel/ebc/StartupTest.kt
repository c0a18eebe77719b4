package com.quasarel.ebc

import com.quasarel.ebc.flutter.FlutterTabBarActivity
import com.quasarel.ebc.login.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartupTest : AppTest() {

    @Test
    fun `J1 splash without a route opens the tab bar`() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        settle()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(FlutterTabBarActivity::class.java.name, next.component!!.className)
    }
}
