package com.quasarel.ebc.attachments

import com.quasarel.ebc.extensions.isPermissionGranted

/**
 * Class that handles attachment downloading
 *
 * @property permissionsRequestManager the manager used to check and request storage permissions
 * @property onDownload a function that downloads an attachment
 */
class AttachmentHandler(
    private val permissionsRequestManager: PermissionRequestManager,
    private val onDownload: (FileAttachment) -> Unit
) {

    /**
     * Holds only the latest attachment: a second click before the permission result replaces the
     * first.
     */
    private var pendingFileAttachment: FileAttachment? = null


    /**
     * Called when the download icon is clicked on an attachment
     *
     * @param fileAttachment the attachment to download
     */
    fun onAttachmentDownloadClicked(fileAttachment: FileAttachment) {
        if (permissionsRequestManager.hasStoragePermissions()) {
            onDownload(fileAttachment)
        } else {
            permissionsRequestManager.requestStoragePermissions()
            pendingFileAttachment = fileAttachment
        }
    }

    /**
     * Called when the result of a permission request has been governed
     *
     * @param grantResults the result of the permission governance
     */
    fun onPermissionResult(grantResults: IntArray) {
        // A denial keeps the pending attachment, so a later grant still downloads it.
        with(grantResults) {
            if (isPermissionGranted(this)) {
                pendingFileAttachment?.let {
                    onDownload(it)
                    // Cleared only after a grant, so each pending attachment downloads at most
                    // once.
                    pendingFileAttachment = null
                }
            }
        }
    }

}
