package com.quasarel.ebc.attachmentUpload

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.quasarel.ebc.R

/**
 * Asks whether to cancel the upload in progress. Confirming tells the host activity through
 * [CancelUploadListener]; otherwise the upload goes on.
 */
class CancelUploadDialog : DialogFragment() {

    interface CancelUploadListener {
        fun onCancelUpload()
    }

    companion object {
        fun createInstance(): CancelUploadDialog = CancelUploadDialog()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.cancel_upload_message)
            .setPositiveButton(R.string.cancel_upload_confirm) { _, _ ->
                (activity as? CancelUploadListener)?.onCancelUpload()
            }
            .setNegativeButton(R.string.cancel_upload_keep, null)
            .create()
}
