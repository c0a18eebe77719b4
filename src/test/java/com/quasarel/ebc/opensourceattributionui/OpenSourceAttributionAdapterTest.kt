/*
 * Shows OpenSourceAttributionAdapter in a RecyclerView inside a bare activity and compares its
 * first row with the first entry of the licenses.json asset. It then taps the row and its first
 * license view and checks the data of each started intent. The list is measured and laid out by
 * hand at 1080 by 4000 pixels so that rows exist without a drawing pass.
 */
package com.quasarel.ebc.opensourceattributionui

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.R
import com.quasarel.ebc.installActivity
import com.quasarel.opensourceattributionui.OpenSourceAttributionAdapter
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class OpenSourceAttributionAdapterTest : AppTest() {

    @Test
    fun `J24 attributions list the projects of licenses_json and a tap opens their URLs`() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The device has a browser for web links.
        installActivity("browser", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        val licenses = JSONArray(activity.assets.open("licenses.json").reader().readText())
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = OpenSourceAttributionAdapter(activity)
        }
        activity.setContentView(list)
        // Without this explicit measure and layout no children would be bound, and getChildAt(0)
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)

        // There must be one row per entry in the asset.
        assertEquals(licenses.length(), list.adapter!!.itemCount)
        val first = licenses.getJSONObject(0)
        val row = list.getChildAt(0)
        assertEquals(first.getString("project"), row.findViewById<TextView>(R.id.libraryName)!!.text.toString())
        // Only the first developer is expected in the author view.
        assertEquals(first.getJSONArray("developers").getString(0), row.findViewById<TextView>(R.id.libraryAuthor)!!.text.toString())
        // The license layout holds one child per license; the first is taken here.
        val license = row.findViewById<ViewGroup>(R.id.libraryLicenseLayout)!!.getChildAt(0) as TextView
        assertEquals(first.getJSONArray("licenses").getJSONObject(0).getString("license"), license.text.toString())

        // Each nextStartedActivity read takes one intent off the queue, so the two reads get the
        // row's intent and then the license's.
        row.performClick()
        assertEquals(first.getString("url"), shadowOf(activity).nextStartedActivity.dataString)
        license.performClick()
        assertEquals(first.getJSONArray("licenses").getJSONObject(0).getString("license_url"), shadowOf(activity).nextStartedActivity.dataString)
    }
}
