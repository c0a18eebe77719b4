/*
 * Checks that a browsable web link resolves only to DeepLinkActivity. That activity starts
 * FlutterTabBarActivity with the url and the new-task flags, then finishes. Once it is set up and
 * the looper idles, the tab bar sends viewDeepLink with the url over the method channel. A second
 * test fixes how getResourceTypeID treats topic links of different depths.
 */
package com.quasarel.ebc.deepLinking

import android.content.Intent
import android.net.Uri
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.METHODS
import com.quasarel.ebc.app
import com.quasarel.ebc.flutter.FlutterTabBarActivity
import com.quasarel.ebc.messenger
import io.flutter.plugin.common.BinaryMessenger.Invocation
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class DeepLinkTest : AppTest() {

    @Test
    fun `J4 a web link opens the tab bar, which hands the link to Dart`() {
        val url = "https://www.company.example/events/event-1"
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
        // The list compare means the manifest filters give this link exactly one handler.
        assertEquals(listOf(DeepLinkActivity::class.java.name),
            app.packageManager.queryIntentActivities(link, 0).map { it.activityInfo.name })

        val deepLink = Robolectric.buildActivity(DeepLinkActivity::class.java, link).setup().get()
        val next = shadowOf(deepLink).nextStartedActivity
        assertEquals(FlutterTabBarActivity::class.java.name, next.component!!.className)
        assertEquals(url, next.getStringExtra(FlutterTabBarActivity.DEEPLINK_URL_KEY))
        // Masking with the flags checks that all of them are set and allows other flags as well.
        assertEquals(DeepLinkIntents.NEW_TASK_FLAGS, next.flags and DeepLinkIntents.NEW_TASK_FLAGS)
        assertTrue(deepLink.isFinishing)

        Robolectric.buildActivity(FlutterTabBarActivity::class.java, next).setup()
        // Runs the main looper for a second so that the work the tab bar posted, which includes
        // the channel call, gets done.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(Invocation(METHODS, "viewDeepLink", mapOf("url" to url), null), messenger.invoked.last())
    }

    @Test
    fun `a topic link ending at the topic or one segment after it has no resource`() {
        // The resource is the segment two past "topic": ".../topic/x/a/b?q" gives "a", and shorter
        // paths give null.
        assertEquals(listOf(null, null, "a"), listOf("https://www.company.example/topic", "https://www.company.example/topic/x",
            "https://www.company.example/topic/x/a/b?q").map { it.getResourceTypeID() })
    }
}
