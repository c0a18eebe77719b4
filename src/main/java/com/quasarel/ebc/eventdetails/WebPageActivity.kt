/*
 * Shows one web page inside the app, with the URL and an optional toolbar title read from the
 * intent that intentFor builds. The swipe-refresh view doubles as the loading indicator, driven by
 * the chrome client's progress, and pulling it reloads the page. Links followed from the page are
 * not opened in the WebView but handed to externalLauncher. Load errors are logged to analytics
 * and shown as a snackbar with a retry action.
 */
package com.quasarel.ebc.eventdetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.quasarel.ebc.EbcActivity
import com.quasarel.ebc.R
import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsEvent
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.analytics.AnalyticsScreen
import com.quasarel.ebc.ui.view.TestAwareSwipeRefresh

class WebPageActivity : EbcActivity() {
    override val screenName = AnalyticsScreen.WEB_PAGE

    private val url
        get() = intent.getStringExtra(URL_KEY)!!

    private val actionBarTitle
        get() = intent.getStringExtra(ACTION_BAR_TITLE_KEY)

    override val coordinatorLayoutForSnackbar: CoordinatorLayout get() {
        return findViewById(R.id.activityWebPage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_page)

        // A missing title extra shows an empty title.
        val title: String = actionBarTitle ?: ""
        val toolbar: Toolbar = findViewById(R.id.toolbar_gradients)
        setActionBar(title = title, toolbar = toolbar)

        // The indicator is on before loading starts; onProgressChanged turns it off.
        findViewById<TestAwareSwipeRefresh>(R.id.progressIndicator).isRefreshing =
            true
        findViewById<TestAwareSwipeRefresh>(R.id.progressIndicator)
                .setOnRefreshListener {
                    findViewById<WebView>(R.id.webPageView)?.reload()
                }

        findViewById<WebView>(R.id.webPageView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                externalLauncher.launchUrl(this@WebPageActivity, url)
                // Returning true stops the WebView from loading the link itself.
                return true
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                AnalyticsFactory.analytics.handledError(Analytics.Key.WEB_PAGE_ERROR, "Error showing web page: $description")
                // The retry action reloads the same WebView.
                showFailure(
                        getString(R.string.web_page_load_error),
                        coordinatorLayoutForSnackbar,
                        { findViewById<WebView>(R.id.webPageView)?.reload() })
            }
        }

        findViewById<WebView>(R.id.webPageView).webChromeClient =
            object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, progress: Int) {
                    findViewById<TestAwareSwipeRefresh>(R.id.progressIndicator)
                            ?.isRefreshing = (progress != 100)
                }
            }
        findViewById<WebView>(R.id.webPageView).settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        findViewById<WebView>(R.id.webPageView).loadUrl(url)
    }

    companion object {
        const val URL_KEY = "URL_KEY"
        const val ACTION_BAR_TITLE_KEY = "ACTION_BAR_TITLE_KEY"

        fun intentFor(context: Context, url: String, actionBarTitle: String?, analyticsEvent: AnalyticsEvent): Intent {
            val intent = Intent(context, WebPageActivity::class.java)
            intent.putExtra(URL_KEY, url)
            // The title extra is put only when non-null, so the actionBarTitle getter returns null
            // for a missing title.
            actionBarTitle?.let { intent.putExtra(ACTION_BAR_TITLE_KEY, actionBarTitle) }
            intent.putExtra(AnalyticsEvent.ANALYTIC_EVENT_KEY, analyticsEvent)
            return intent
        }
    }
}
