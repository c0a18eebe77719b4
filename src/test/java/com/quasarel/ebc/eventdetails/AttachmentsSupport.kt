package com.quasarel.ebc.eventdetails

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.R
import com.quasarel.ebc.analytics.ViewEventAttachments
import com.quasarel.ebc.app
import com.quasarel.ebc.ui.view.attachmentview.AgendaItemDayHeaderView
import com.quasarel.ebc.ui.view.attachmentview.AttachmentHeaderView
import com.quasarel.ebc.ui.view.attachmentview.DeletableAttachmentView
import org.robolectric.Robolectric

/*
 * Helpers of the attachment tests: opening the attachments screen, reading its rows and the texts
 * a screen shows.
 */

/** The attachments screen of event-1 as the tab bar opens it, loaded. */
internal fun openEventOne(privacy: String = "privateAccess", disableExternalUpload: Boolean = false): EventAttachmentsActivity {
    val intent = EventAttachmentsActivity.intentFor(app, "event-1", "Acme Executive Briefing", privacy, disableExternalUpload,
        ViewEventAttachments("event-1", "Acme Executive Briefing"))
    return Robolectric.buildActivity(EventAttachmentsActivity::class.java, intent).setup().get().also { AppTest.settle() }
}

/** One line per row of the list: a header's title, "day" for a day header, a file's name. */
fun Activity.rows(): List<String> = listRows().map {
    when (it) {
        is AttachmentHeaderView -> it.findViewById<TextView>(R.id.headerText)!!.text.toString()
        is AgendaItemDayHeaderView -> "day"
        is DeletableAttachmentView -> it.findViewById<TextView>(R.id.attachmentName)!!.text.toString()
        else -> "?"
    }
}

private fun Activity.listRows(): List<View> = findViewById<LinearLayout>(R.id.attachmentList)!!.let { list ->
    (0 until list.childCount).map { list.getChildAt(it) }
}

fun Activity.fileRow(name: String): DeletableAttachmentView =
    listRows().filterIsInstance<DeletableAttachmentView>().first { it.findViewById<TextView>(R.id.attachmentName)!!.text.toString() == name }

fun Activity.headerRow(title: String): AttachmentHeaderView =
    listRows().filterIsInstance<AttachmentHeaderView>().first { it.findViewById<TextView>(R.id.headerText)!!.text.toString() == title }

/** Every text shown under view, snackbars included. */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

fun View.clickText(text: String) = findText(text)!!.performClick()

private fun View.findText(text: String): View? = when (this) {
    is TextView -> takeIf { it.text.toString() == text }
    is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findText(text) }
    else -> null
}
