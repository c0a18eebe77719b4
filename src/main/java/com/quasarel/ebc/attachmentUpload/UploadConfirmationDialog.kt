/*
 * Builds an upload confirmation alert. createInstance stores the event name in the fragment's
 * arguments and onCreateDialog reads it back into the message, so the name is still there when the
 * system recreates the fragment. Only the positive button reaches the host activity.
 */
package com.quasarel.ebc.attachmentUpload

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.quasarel.ebc.R

/**
 * Asks whether to upload the file to the named event. Confirming tells the host activity through
 * [UploadConfirmationListener]; cancelling just closes the dialog.
 */
class UploadConfirmationDialog : DialogFragment() {

    /**
     * The host activity implements this. If it does not, the as? cast yields null and confirming
     * does nothing.
     */
    interface UploadConfirmationListener {
        fun onUploadConfirmed()
    }

    companion object {
        private const val EVENT_NAME_KEY = "EVENT_NAME_KEY"

        fun createInstance(eventName: String): UploadConfirmationDialog =
            UploadConfirmationDialog().apply {
                arguments = Bundle().apply { putString(EVENT_NAME_KEY, eventName) }
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.upload_confirmation_message, requireArguments().getString(EVENT_NAME_KEY)))
            .setPositiveButton(R.string.upload_confirmation_upload) { _, _ ->
                (activity as? UploadConfirmationListener)?.onUploadConfirmed()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
}
