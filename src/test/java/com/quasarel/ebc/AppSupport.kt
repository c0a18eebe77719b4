package com.quasarel.ebc

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.TextView
import com.quasarel.ebc.flutter.FlutterEngineManagerFactory
import com.quasarel.ebc.flutter.FlutterTabBarActivity
import com.quasarel.ebc.login.LoginRepository
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.login.SplashActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/*
 * Helpers shared by the app's tests: the user, signing in, the tab bar and Dart's calls on it, and
 * apps the device has for the intents the screens send out.
 */

const val ANN = "ann.lee@acme.example"
const val ANN_PIN = "A1B2C3"
const val METHODS = "com.quasarel.atc_connect/methods"
const val AUTH = "com.quasarel.atc_connect/auth"
const val CONFIG = "com.quasarel.atc_connect/config"

val app: Application get() = RuntimeEnvironment.getApplication()

/** Settles until [done] holds, for work that crosses threads and the server; fails after 10 s. */
fun settleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        AppTest.settle(1)
    }
}

/** Signs in with a magic-link pin as the app does: LoginRepository's pin login against the server stand-in. */
fun signIn(userName: String, pin: String) {
    LoginRepository().pinLogin(userName, pin)
    settleUntil { SessionManagerContainer.sessionManager.hasValidSession() }
}

/** Launches the app as the launcher does and starts the tab bar the splash hands on to. */
fun startTabBar(): ActivityController<FlutterTabBarActivity> {
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    val next = shadowOf(splash).nextStartedActivity
    assertEquals(FlutterTabBarActivity::class.java.name, next.component!!.className)
    return Robolectric.buildActivity(FlutterTabBarActivity::class.java, next).setup()
}

val messenger: BinaryMessenger
    get() = FlutterEngineManagerFactory.flutterEngineManager.getCachedEngine()!!.dartExecutor.binaryMessenger

/** Delivers a call from Dart and returns Dart's answer, once given. */
fun deliver(channel: String, method: String, arguments: Any? = null): BinaryMessenger.Answer? {
    val reply = messenger.deliver(channel, MethodCall(method, arguments))
    if (reply.answer == null) AppTest.settle()
    return reply.answer
}

/** Dart's tap on a newly started tab bar: the intent of the screen it opens. */
fun tapInTabBar(method: String, arguments: Any? = null): Intent {
    val tabBar = startTabBar().get()
    assertEquals(BinaryMessenger.Answer.Success(true), deliver(METHODS, method, arguments))
    return shadowOf(tabBar).nextStartedActivity
}

/** The topic changes Firebase Messaging has queued (it can't reach its servers here), e.g. S!101, U!101. */
fun topicOperations(): List<String> = app.getSharedPreferences("com.google.android.gms.appid", 0)
    .getString("topic_operation_queue", "")!!.split(",").filter { it.isNotEmpty() }

fun View.text(id: Int): String? = findViewById<TextView>(id)?.text?.toString()

/** Installs an app whose activity answers the filter (with the default category added). */
fun installActivity(name: String, filter: IntentFilter) {
    val packageManager = shadowOf(app.packageManager)
    val component = ComponentName("com.example.$name", "com.example.$name.MainActivity")
    packageManager.addActivityIfNotPresent(component)
    packageManager.addIntentFilterForActivity(component, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
}
