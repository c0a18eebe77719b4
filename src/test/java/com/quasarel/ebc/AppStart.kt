package com.quasarel.ebc

import com.quasarel.ebc.flutter.FlutterEngineManagerFactory
import com.quasarel.ebc.flutter.FlutterTabBarActivity
import com.quasarel.ebc.login.SplashActivity
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The start command (see README): the app starts as a device would start it, EbcApplication then
 * the launcher SplashActivity, on the backend stand-in, and prints what it did. Its name keeps it
 * out of the test run; `-Dtest=AppStart` runs it.
 */
class AppStart : AppTest() {

    @Test
    fun start() {
        println("EbcApplication started; backend stand-in at ${server.url("")}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        println("Launcher: ${splash.javaClass.simpleName}")
        settle()
        val next = shadowOf(splash).nextStartedActivity
        println("Splash started: ${next.component?.className}")
        val tabBar = Robolectric.buildActivity(FlutterTabBarActivity::class.java, next).setup().get()
        println("Now showing: ${tabBar.javaClass.simpleName}")
        val engine = FlutterEngineCache.getInstance().get(FlutterEngineManagerFactory.flutterEngineManager.tabBarEngineId)!!
        val dart = engine.dartExecutor.binaryMessenger
        println("Flutter engine \"tabBar\" runs ${engine.dartExecutor.entrypoint}")
        println("Dart asks config/getConfig: " +
            dart.deliver("com.quasarel.atc_connect/config", MethodCall("getConfig", null)).answer)
        println("Dart asks auth/getAuth: " +
            dart.deliver("com.quasarel.atc_connect/auth", MethodCall("getAuth", null)).answer)
        println("Dart asks methods/fetchVersionAndBuildNumbers: " +
            dart.deliver("com.quasarel.atc_connect/methods", MethodCall("fetchVersionAndBuildNumbers", null)).answer)
        println("Backend requests: ${server.state.log}")
    }
}
