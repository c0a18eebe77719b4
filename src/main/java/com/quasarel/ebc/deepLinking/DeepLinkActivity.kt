package com.quasarel.ebc.deepLinking

import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.quasarel.ebc.MvpActivity
import com.quasarel.ebc.analytics.AnalyticsScreen

/**
 * Receives VIEW intents for the web links, hands the link on through [DeepLinkDelegate] and
 * finishes; it shows nothing of its own.
 */
class DeepLinkActivity : MvpActivity<DeepLinkView, DeepLinkPresenter>(), DeepLinkView {

    override val screenName: AnalyticsScreen? = null
    override val coordinatorLayoutForSnackbar: CoordinatorLayout? = null

    override fun createPresenter() = DeepLinkPresenter(DeepLinkDelegate())

    override fun launchApplication(deepLinkDelegate: DeepLinkDelegate) {
        // The tab bar attaches to the cached engine, which EbcActivity only builds for a known
        // user; as in BaseLoginActivity, build it here in any case.
        flutterEngineManager.createFlutterEngines(applicationContext)
        deepLinkDelegate.dispatchFrom(this)
        finish()
    }
}
