/*
 * Splash screen that picks a route for its SplashPresenter from the launching intent and can
 * forward a notification deep link. The route comes from a parcelable extra or, failing that, from
 * push-notification extras checked in a fixed order. launchAsDeepLink builds the target intent and
 * creates the Flutter engines. It then starts the target in a new task after a warm-up delay.
 */
package com.quasarel.ebc.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.airbnb.deeplinkdispatch.DeepLink
import com.quasarel.ebc.R
import com.quasarel.ebc.analytics.AnalyticsScreen
import com.quasarel.ebc.data.PushNotificationDto
import com.quasarel.ebc.deepLinking.DeepLinkIntents
import com.quasarel.ebc.extensions.startNewTask
import com.quasarel.ebc.flutter.FlutterTabBarActivity
import com.quasarel.ebc.util.FlutterConsts

class SplashActivity : BaseLoginActivity<SplashView, SplashPresenter>(),
  SplashView {

  companion object {
    const val ROUTE_TYPE_KEY = "ROUTE_TYPE_KEY"

    /**
     * Points at FlutterTabBarActivity, not this screen. MagicLinkLaunchActivity uses it after
     * login.
     */
    fun intentFor(context: Context): Intent = Intent(context, FlutterTabBarActivity::class.java)
  }

  override val screenName: AnalyticsScreen? = null
  override val coordinatorLayoutForSnackbar: CoordinatorLayout? = null

  override fun createPresenter() = SplashPresenter(parseSplashRoute())

  private fun parseSplashRoute(): SplashRoute? {
    // Without an explicit route, fall back to the notification extras
    val route: SplashRoute? = intent.getParcelableExtra(ROUTE_TYPE_KEY)
    // Order matters when several extras are present: an event id wins over a connection id, which
    // wins over a URL, which wins over a Geofence identifier. A key that is present with a null
    // string value gives no route, and the next key is not tried.
    return route ?: if (intent.hasExtra(PushNotificationDto.EVENT_ID_KEY)) {
      val eventId = intent.getStringExtra(PushNotificationDto.EVENT_ID_KEY)
      if (eventId != null) EventDetailsRoute(eventId) else null
    } else if (intent.hasExtra(PushNotificationDto.CONNECTION_ID_KEY)) {
      val connectionId = intent.getStringExtra(PushNotificationDto.CONNECTION_ID_KEY)
      if (connectionId != null) UserDetailsRoute(connectionId) else null
    } else if (intent.hasExtra(PushNotificationDto.URL_KEY)) {
      val url = intent.getStringExtra(PushNotificationDto.URL_KEY)
      if (url != null) DeepLinkRoute(url) else null
    } else if (intent.hasExtra(PushNotificationDto.IDENTIFIER_KEY) && intent.getStringExtra(PushNotificationDto.IDENTIFIER_KEY) == "Geofence") {
      BarcodeRoute()
    } else {
      null
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash)
  }

  override fun launchAsDeepLink(url: String) {
    val bundle = Bundle().apply {
      putString(DeepLink.URI, url)
      putBoolean("fromNotification", true)
    }

    val target = DeepLinkIntents.intentForDeeplink(this, bundle)
    // The tab bar attaches to the cached engine, which EbcActivity only builds for a known user (a
    // notification can be tapped after a logout); as in launchApplication, build it here.
    flutterEngineManager.createFlutterEngines(applicationContext)
    // Handler() binds to the current thread's looper. The delay gives the engines time to warm up
    // before the target starts.
    Handler().postDelayed({
      startNewTask(target)
    }, FlutterConsts.ENGINE_WARMUP_TIME)
  }
}
