/*
 * Screen operations the presenter calls: showing the file preview and name, toggling the add
 * button, and closing with or without a finished upload.
 */
package com.quasarel.ebc.attachmentUpload

import android.net.Uri

import com.quasarel.ebc.request.RequestBaseView

/**
 * View for showing information and controlling upload progress.
 */
interface AttachmentUploadView : RequestBaseView {
    fun showFilePreviewImage(uri: Uri, icon: Int)
    fun hideAddButton()
    fun setFileName(fileName: String)
    fun showAddButton()
    fun finishWithSuccess(attachmentId: String, fileName: String)
    fun finishActivity()
    fun showCancelDialog()
}
