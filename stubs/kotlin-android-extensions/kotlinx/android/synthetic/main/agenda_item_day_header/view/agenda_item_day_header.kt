/**
 * Stand-in for the kotlin-android-extensions plugin's generated accessors (not served here):
 * the views of layout `agenda_item_day_header` by their ids, on a View.
 */
package kotlinx.android.synthetic.main.agenda_item_day_header.view

import android.view.View
import android.widget.TextView
import com.quasarel.ebc.R

val View.headerDayText: TextView
    get() = findViewById(R.id.headerDayText)
