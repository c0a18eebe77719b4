/*
 * Gives login screens a shared way to leave login. launchApplication tags analytics with the
 * session's user id and prepares the Flutter engines. It then either hands off to a deep link or
 * opens the tab screen as a new task, and in both cases it finishes the login activity.
 */
package com.quasarel.ebc.login

import com.segment.analytics.Analytics
import com.quasarel.ebc.BaseView
import com.quasarel.ebc.EbcPresenter
import com.quasarel.ebc.MvpActivity
import com.quasarel.ebc.R
import com.quasarel.ebc.deepLinking.DeepLinkDelegate
import com.quasarel.ebc.extensions.startNewTask
import com.quasarel.ebc.flutter.FlutterTabBarActivity

abstract class BaseLoginActivity<V : BaseView, T : EbcPresenter<V>> : MvpActivity<V, T>() {

    fun launchApplication(deepLinkDelegate: DeepLinkDelegate? = null) {
        Analytics.with(this).identify(SessionManagerContainer.sessionManager.session.userId.toString())

        flutterEngineManager.createFlutterEngines(applicationContext)

        if (deepLinkDelegate != null) {
            deepLinkDelegate.dispatchFrom(this)
        } else {
            startNewTask(FlutterTabBarActivity.intentFor(this))
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        }
        finish()
    }
}
