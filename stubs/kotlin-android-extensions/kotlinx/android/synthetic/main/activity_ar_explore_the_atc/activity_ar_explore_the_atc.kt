/**
 * Stand-in for the kotlin-android-extensions plugin's generated accessors (not served here):
 * the views of layout `activity_ar_explore_the_atc` by their ids, on an Activity.
 */
package kotlinx.android.synthetic.main.activity_ar_explore_the_atc

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.quasarel.ebc.R
import com.quasarel.ebc.ui.view.AnimatingProgressBar

val Activity.fragmentContainer: FrameLayout
    get() = findViewById(R.id.fragmentContainer)

val Activity.progressBar: AnimatingProgressBar
    get() = findViewById(R.id.progressBar)

val Activity.loadingText: TextView
    get() = findViewById(R.id.loadingText)

val Activity.helperText: TextView
    get() = findViewById(R.id.helperText)
