/**
 * Stand-in for the kotlin-android-extensions plugin's generated accessors (not served here):
 * the views of layout `attachment` by their ids, on a View.
 */
package kotlinx.android.synthetic.main.attachment.view

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.quasarel.ebc.R
import com.quasarel.ebc.ui.view.AnimatingProgressBar

/**
 * An absent id throws here on access, whereas the plugin's property has a platform type and gives
 * null.
 */
val View.section: TextView
    get() = findViewById(R.id.section)

val View.attachmentContainer: RelativeLayout
    get() = findViewById(R.id.attachmentContainer)

val View.thumbnail: ImageView
    get() = findViewById(R.id.thumbnail)

val View.attachmentName: TextView
    get() = findViewById(R.id.attachmentName)

val View.attachmentSubText: TextView
    get() = findViewById(R.id.attachmentSubText)

val View.attachmentCreatorNameSeparator: View
    get() = findViewById(R.id.attachmentCreatorNameSeparator)

val View.attachmentCreatorNameText: TextView
    get() = findViewById(R.id.attachmentCreatorNameText)

val View.downloadProgressBar: AnimatingProgressBar
    get() = findViewById(R.id.downloadProgressBar)

val View.separator: View
    get() = findViewById(R.id.separator)
