/*
 * Opens WebPageActivity as the tab bar would, and drives its WebView through Robolectric's
 * shadows. The chrome client's progress and the swipe layout's refresh listener control the
 * spinner and reloads. The WebView client sends a followed link out as ACTION_VIEW and turns a
 * load error into a snackbar whose retry reloads the page. pull calls the layout's private
 * listener directly because the spinner animation never runs here.
 */
package com.quasarel.ebc.eventdetails

import android.content.Intent
import android.content.IntentFilter
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.R
import com.quasarel.ebc.app
import com.quasarel.ebc.installActivity
import com.quasarel.ebc.tapInTabBar
import com.quasarel.ebc.ui.view.TestAwareSwipeRefresh
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class WebPageActivityTest : AppTest() {

    @Test
    fun `J8 the web page shows its url, reloads on a pull and sends other links out`() {
        val url = "https://www.company.example/events/event-1/agenda"
        val intent = tapInTabBar("launchUrl", hashMapOf("url" to url, "title" to "Agenda"))
        val page = Robolectric.buildActivity(WebPageActivity::class.java, intent).setup().get()
        val webView = page.findViewById<WebView>(R.id.webPageView)!!
        val swipe = page.findViewById<TestAwareSwipeRefresh>(R.id.progressIndicator)!!
        // The page loads the url passed in the tab bar's map and shows the given title in the
        // toolbar.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals("Agenda", page.findViewById<Toolbar>(R.id.toolbar_gradients)!!.title)
        // The spinner stays on until the chrome client reports progress 100.
        assertTrue(swipe.isRefreshing)
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        assertFalse(swipe.isRefreshing)

        // A pull down the page reloads it.
        pull(swipe)
        // One pull gives exactly one reload.
        assertEquals(1, shadowOf(webView).reloadInvocations)

        // A link followed on the page opens in the browser instead.
        installActivity("browser", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        val link = "https://www.vendor.example/lab"
        // Returning true means the WebView does not load the link itself; the activity starts an
        // ACTION_VIEW intent instead.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link))
        val browser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(link, browser.dataString)
    }

    @Test
    fun `J8 a page that fails to load offers a retry`() {
        val url = "https://www.company.example/hotel"
        // Opened with a null title, straight from intentFor and not through the tab bar.
        val page = Robolectric.buildActivity(WebPageActivity::class.java,
            WebPageActivity.intentFor(app, url, null, com.quasarel.ebc.analytics.LaunchUrl(url, null))).setup().get()
        val webView = page.findViewById<WebView>(R.id.webPageView)!!
        // A host lookup failure, reported as the WebView client would report it.
        shadowOf(webView).webViewClient.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url)
        settle()
        assertTrue(page.coordinatorLayoutForSnackbar.texts().contains(page.getString(R.string.web_page_load_error)))
        page.coordinatorLayoutForSnackbar.clickText(page.getString(R.string.retry))
        // The retry reloads the WebView once; it does not load a new url.
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    /**
     * A completed pull: the layout calls its refresh listener when its spinner has settled, an
     * animation Robolectric does not run, so the listener is called as the layout would.
     */
    private fun pull(swipe: TestAwareSwipeRefresh) {
        // Reads the private field by reflection; getDeclaredField throws if the layout has no
        // field of that name.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
