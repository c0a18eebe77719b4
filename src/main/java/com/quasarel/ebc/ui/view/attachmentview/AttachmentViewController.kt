/*
 * Lists the calls that can update an attachment row without reaching its child views;
 * AttachmentView implements them. Parameters marked as colour, drawable or string resources are
 * ids, which the implementation resolves against its context. setAttachmentSubText takes literal
 * text, while setAttachmentSubtext takes a format resource plus arguments.
 */
package com.quasarel.ebc.ui.view.attachmentview

import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.quasarel.ebc.baseviews.BaseViewController

interface AttachmentViewController : BaseViewController {
    fun setThumbnail(@DrawableRes iconId: Int)
    fun openUrlInBrowser(url: String)
    fun setAttachmentLayoutClickListener(action: ((View) -> Unit)?)
    fun setAttachmentName(name: String)
    fun setAttachmentSubText(text: String)
    fun setAttachmentSubtext(@StringRes stringId: Int, vararg args: Any)
    fun setAttachmentCreatorName(creatorName: String)
    fun hideAttachmentCreatorName()
    fun showAttachmentCreatorName()
    fun setSectionTitle(title: String)
    fun hideSectionTitle()
    fun showBottomDivider()
    fun hideBottomDivider()
    fun showDownloadProgressBar()
    fun hideDownloadProgressBar()
    fun setDownloadProgressBarTint(@ColorRes colorId: Int)
    fun setDownloadProgressBarValue(value: Int)
    fun setSubTextColor(@ColorRes colorId: Int)
}
