package com.quasarel.ebc.ui.view.attachmentview

import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.quasarel.ebc.baseviews.BaseViewController

/**
 * Implemented by AttachmentView; AttachmentViewPresenter updates the row only through these calls.
 */
interface AttachmentViewController : BaseViewController {
    open fun setThumbnail(@DrawableRes iconId: Int)
    open fun openUrlInBrowser(url: String)
    open fun setAttachmentLayoutClickListener(action: ((View) -> Unit)?)
    open fun setAttachmentName(name: String)
    /**
     * Shows the given text as is; the overload below formats a string resource.
     */
    open fun setAttachmentSubText(size: String)
    open fun setAttachmentSubtext(@StringRes stringId: Int, vararg args: Any)
    open fun setAttachmentCreatorName(creatorName: String)
    /**
     * Hides or shows the creator name together with its separator.
     */
    open fun hideAttachmentCreatorName()
    open fun showAttachmentCreatorName()
    open fun setSectionTitle(title: String)
    open fun hideSectionTitle()
    open fun showBottomDivider()
    open fun hideBottomDivider()
    open fun showDownloadProgressBar()
    open fun hideDownloadProgressBar()
    open fun setDownloadProgressBarTint(@ColorRes colorId: Int)
    open fun setDownloadProgressBarValue(value: Int)
    open fun setSubTextColor(@ColorRes colorId: Int)
}
