/*
 * Displays one attachment row in a presenter pattern. bind and the two listener setters only
 * forward to AttachmentViewPresenter. The AttachmentViewController methods implemented here change
 * the inflated child views and are the calls through which the presenter updates the row. This
 * class keeps no attachment data of its own, so all row state lives in the presenter.
 */
package com.quasarel.ebc.ui.view.attachmentview

import android.content.Context
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.quasarel.ebc.R
import com.quasarel.ebc.attachments.Attachment
import com.quasarel.ebc.baseviews.BaseLinearLayout
import com.quasarel.ebc.extensions.gone
import com.quasarel.ebc.extensions.inflate
import com.quasarel.ebc.extensions.invisible
import com.quasarel.ebc.extensions.visible
import com.quasarel.ebc.util.ExternalLauncherFactory
import kotlinx.android.synthetic.main.attachment.view.*

open class AttachmentView(context: Context) : BaseLinearLayout<AttachmentViewController, AttachmentViewPresenter>
    (context), AttachmentViewController {
    override val viewPresenter = AttachmentViewPresenter()

    init {
        inflate(R.layout.attachment)
    }

    fun bind(attachment: Attachment, sectionTitle: String?, bottomDivider: Boolean) {
        viewPresenter.setData(attachment, sectionTitle, bottomDivider)
    }

    fun setDownloadClickListener(listener: (View) -> Unit) {
        viewPresenter.setDownloadClickListener(listener)
    }

    fun setOpenClickListener(listener: (View) -> Unit) {
        viewPresenter.setOpenClickListener(listener)
    }

    override fun openUrlInBrowser(url: String) {
        ExternalLauncherFactory.externalLauncher.launchUrl(context, url)
    }

    override fun setAttachmentLayoutClickListener(action: ((View) -> Unit)?) {
        // A null action passes a null listener, which clears any earlier click handler. Otherwise
        // the Kotlin lambda is wrapped in a View.OnClickListener that receives the clicked view.
        attachmentContainer.setOnClickListener(action?.let { View.OnClickListener{ action(it) } })
    }

    override fun setAttachmentName(name: String) {
        attachmentName.text = name
    }

    override fun setAttachmentSubText(text: String) {
        attachmentSubText.text = text
    }

    override fun setAttachmentSubtext(@StringRes stringId: Int, vararg args: Any) {
        // The spread operator passes each vararg as its own format argument of the string
        // resource, not as one array argument.
        attachmentSubText.text = context.getString(stringId, *args)
    }


    override fun setAttachmentCreatorName(creatorName: String) {
        attachmentCreatorNameText.text = creatorName
    }

    override fun hideAttachmentCreatorName() {
        // The separator is hidden along with the name, so no stray separator is left beside a
        // missing creator.
        attachmentCreatorNameSeparator.gone()
        attachmentCreatorNameText.gone()
    }

    override fun showAttachmentCreatorName() {
        attachmentCreatorNameSeparator.visible()
        attachmentCreatorNameText.visible()
    }


    override fun setSectionTitle(title: String) {
        section.text = title
        // Setting a title also makes the section visible, which undoes an earlier hideSectionTitle
        // on the same view.
        section.visible()
    }

    override fun hideSectionTitle() {
        section.gone()
    }

    override fun setThumbnail(@DrawableRes iconId: Int) {
        thumbnail.setImageResource(iconId)
    }

    override fun showDownloadProgressBar() {
        downloadProgressBar.visible()
    }

    override fun hideDownloadProgressBar() {
        downloadProgressBar.invisible()
    }

    override fun setDownloadProgressBarTint(@ColorRes colorId: Int) {
        // setTint expects a colour value, not a resource id, so the id is first resolved through
        // ContextCompat.getColor against this view's context.
        downloadProgressBar.progressDrawable.setTint(ContextCompat.getColor(context, colorId))
    }

    override fun setDownloadProgressBarValue(value: Int) {
        downloadProgressBar.animateTo(value)
    }

    override fun setSubTextColor(@ColorRes colorId: Int) {
        attachmentSubText.setTextColor(ContextCompat.getColor(context, colorId))
    }

    override fun showBottomDivider() {
        separator.visible()
    }

    override fun hideBottomDivider() {
        separator.gone()
    }

}
