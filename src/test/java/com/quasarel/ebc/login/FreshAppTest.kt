package com.quasarel.ebc.login

import android.app.Application
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.data.CredentialsDto
import com.quasarel.ebc.flutter.FlutterEngineManagerFactory
import com.quasarel.ebc.flutter.FlutterTabBarActivity
import com.quasarel.ebc.services.LoginServiceFactory
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Base of the start, login, channel and session tests.
 */
abstract class FreshAppTest : AppTest() {

    companion object {
        const val ANN = "ann.lee@acme.example"
        const val ANN_PIN = "A1B2C3"
        const val METHODS = "com.quasarel.atc_connect/methods"
        const val AUTH = "com.quasarel.atc_connect/auth"
        const val CONFIG = "com.quasarel.atc_connect/config"
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    val messenger: BinaryMessenger
        get() = FlutterEngineManagerFactory.flutterEngineManager.getCachedEngine()!!.dartExecutor.binaryMessenger

    /** A session for Ann from the login server, stored as a login stores it. */
    fun signIn() {
        val authorization = LoginServiceFactory.loginService.pinLogin(CredentialsDto.byPin(ANN, ANN_PIN)).execute().body()!!
        SessionManagerContainer.sessionManager.createSession(authorization)
    }

    /** Launches the app as the launcher does and starts the tab bar the splash hands on to. */
    fun startTabBar(): ActivityController<FlutterTabBarActivity> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(FlutterTabBarActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(FlutterTabBarActivity::class.java, next).setup()
    }

    /** Delivers a call from Dart and returns Dart's answer, once given. */
    fun deliver(channel: String, method: String, arguments: Any? = null): BinaryMessenger.Answer? {
        val reply = messenger.deliver(channel, MethodCall(method, arguments))
        if (reply.answer == null) settle()
        return reply.answer
    }

    /** The topic changes Firebase Messaging has queued (it can't reach its servers here), e.g. S!101, U!101. */
    fun topicOperations(): List<String> = app.getSharedPreferences("com.google.android.gms.appid", 0)
        .getString("topic_operation_queue", "")!!.split(",").filter { it.isNotEmpty() }
}
