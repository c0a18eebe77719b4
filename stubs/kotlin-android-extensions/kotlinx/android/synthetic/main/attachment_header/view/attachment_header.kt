/**
 * Stand-in for the kotlin-android-extensions plugin's generated accessors (not served here):
 * the views of layout `attachment_header` by their ids, on a View.
 */
package kotlinx.android.synthetic.main.attachment_header.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.quasarel.ebc.R

val View.headerText: TextView
    get() = findViewById(R.id.headerText)

val View.agendaItemTimeText: TextView
    get() = findViewById(R.id.agendaItemTimeText)

val View.addAttachmentButton: Button
    get() = findViewById(R.id.addAttachmentButton)
