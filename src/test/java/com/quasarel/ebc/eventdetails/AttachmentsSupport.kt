package com.quasarel.ebc.eventdetails

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.R
import com.quasarel.ebc.analytics.ViewEventAttachments
import com.quasarel.ebc.attachmentUpload.AttachmentUploadRepositoryFactory
import com.quasarel.ebc.attachments.AttachmentRepositoryFactory
import com.quasarel.ebc.login.LoginRepository
import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.network.AuthenticationInterceptor
import com.quasarel.ebc.network.AuthorizedOkHttpSingleton
import com.quasarel.ebc.ui.view.attachmentview.AgendaItemDayHeaderView
import com.quasarel.ebc.ui.view.attachmentview.AttachmentHeaderView
import com.quasarel.ebc.ui.view.attachmentview.DeletableAttachmentView
import com.quasarel.ebc.users.UserRepositoryFactory
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/*
 * Helpers of the attachment tests: signing in as the app does, opening the attachments screen,
 * reading its rows, and apps the device has for the intents the screens send out.
 */

val app get() = RuntimeEnvironment.getApplication()

/**
 * Signs in with a magic-link pin through LoginRepository against the server stand-in, so the session
 * is stored as the app stores it. The JVM-wide singletons built by an earlier test's app start keep
 * that start's SessionManager and caches: the session is copied into the authorized client's one,
 * and the user, attachment and delete caches are dropped, as a new process would start; so are
 * FileProvider's roots, which hold an earlier test's external storage dir.
 */
fun signIn(userName: String, pin: String) {
    LoginRepository().pinLogin(userName, pin)
    AppTest.settle()
    val session = SessionManagerContainer.sessionManager.session
    assertTrue("signed in as $userName", session.isValid)
    val networkSessionManager = AuthorizedOkHttpSingleton.client.interceptors.filterIsInstance<AuthenticationInterceptor>()
        .first().field<Any>("requestProcessor").field<SessionManager>("sessionManager")
    if (networkSessionManager !== SessionManagerContainer.sessionManager) {
        networkSessionManager.createSession(session.accessToken, session.refreshToken, session.userId, session.isInternal)
    }
    UserRepositoryFactory.userRepository.invalidate()
    AttachmentRepositoryFactory.getAttachmentRepository().invalidate()
    AttachmentUploadRepositoryFactory.attachmentUploadRepository.invalidate()
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null).let { (it as MutableMap<*, *>).clear() }
}

/**
 * Segment keeps its write key and singleton for the JVM while the app builds them on each start:
 * they are dropped after each test so the next start can build them.
 */
fun releaseSegment() {
    val analytics = com.segment.analytics.Analytics::class.java
    @Suppress("UNCHECKED_CAST")
    (analytics.getDeclaredField("INSTANCES").apply { isAccessible = true }.get(null) as MutableList<String>).clear()
    analytics.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
}

@Suppress("UNCHECKED_CAST")
private fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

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

fun Activity.listRows(): List<View> = findViewById<LinearLayout>(R.id.attachmentList)!!.let { list ->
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

/** Installs an app whose activity answers the filter (with the default category added). */
fun installActivity(name: String, filter: IntentFilter) {
    val packageManager = shadowOf(app.packageManager)
    val component = ComponentName("com.example.$name", "com.example.$name.MainActivity")
    packageManager.addActivityIfNotPresent(component)
    packageManager.addIntentFilterForActivity(component, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
}
