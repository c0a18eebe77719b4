/*
 * Screen opened with a magic-link user and token. It passes them to MagicLinkPresenter for a pin
 * login. After the login it either tells a cached Flutter engine to recheck the login status or
 * starts a new task at the tab bar activity. The user and token come from the intent URI's query
 * parameters, or else from string extras. Login errors appear in a tagged dialog, and dismissing
 * that dialog takes the same path as a successful login.
 */
package com.quasarel.ebc.login

import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.quasarel.ebc.MvpActivity
import com.quasarel.ebc.R
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.analytics.AnalyticsScreen
import com.quasarel.ebc.analytics.ViewEnterMagicToken
import com.quasarel.ebc.extensions.SafeLet
import com.quasarel.ebc.extensions.startNewTask
import io.flutter.plugin.common.MethodChannel

class MagicLinkLaunchActivity : MvpActivity<MagicLinkView, MagicLinkPresenter>(), MagicLinkView,
  AuthenticationFailureDialog.DialogDismissListener {
  override val screenName = AnalyticsScreen.PIN_LOGIN
  override val coordinatorLayoutForSnackbar: CoordinatorLayout? = null

  override fun createPresenter() = MagicLinkPresenter()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash)
  }

  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)
    // Both query parameters must be present. A link that is missing either one falls through to
    // the intent extras.
    val magicLoginUser = intent.data?.getQueryParameter("user")
    val token = intent.data?.getQueryParameter("token")
    if (magicLoginUser != null && token != null) {
      AnalyticsFactory.analytics.log(ViewEnterMagicToken())
      presenter.initialize(magicLoginUser, token)
    } else {
      intent.extras?.let {
        SafeLet.safeLet(it.getString("user"), it.getString("token")) { magicLoginUser, token ->
          AnalyticsFactory.analytics.log(ViewEnterMagicToken())
          presenter.initialize(magicLoginUser, token)
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()
    presenter.showLoginErrorIfNeeded()
  }

  override fun didAuthenticate() {
    // This is read before createFlutterEngines is called, so it shows whether an engine was cached
    // beforehand.
    val cachedLoginEngine = flutterEngineManager.getCachedEngine() != null
    val flutterEngine = flutterEngineManager.createFlutterEngines(applicationContext)
    if (cachedLoginEngine) {
      // A running Dart side is asked to recheck login instead of relaunching the app. The channel
      // name must match the one its handler listens on.
      val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.quasarel.atc_connect/methods")
      channel.invokeMethod("reevaluateLoginStatus", null)
    } else {
      startNewTask(SplashActivity.intentFor(this))
      overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }
    // Both branches finish here, so this screen does not stay on the back stack.
    finish()
  }

  override fun showLoginError(message: String) {
    AuthenticationFailureDialog.createInstance(message)
      .show(supportFragmentManager, "AUTH_FAILED_DIALOG")
  }

  /**
   * Uses the same tag as showLoginError. The presenter checks this to skip a login while the
   * failure dialog is showing.
   */
  override fun isErrorDialogOpen(): Boolean = supportFragmentManager.findFragmentByTag("AUTH_FAILED_DIALOG") != null

  override fun onAuthenticationFailureDismiss() {
    // Dismissing the failure dialog takes the success path, so this screen is left either way.
    didAuthenticate()
  }
}
