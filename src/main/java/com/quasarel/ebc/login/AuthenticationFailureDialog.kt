/*
 * Builds a one-button alert whose message createInstance stores in the fragment arguments and
 * onCreateDialog reads back. Both ways of closing it, the OK button and cancelling, go through
 * notifyDismiss, which reaches the host activity only if that activity implements the listener.
 */
package com.quasarel.ebc.login

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Shows why a login failed. Closing it, by its OK button or by cancelling, tells the host
 * activity through [DialogDismissListener].
 */
class AuthenticationFailureDialog : DialogFragment() {

    interface DialogDismissListener {
        fun onAuthenticationFailureDismiss()
    }

    companion object {
        private const val MESSAGE_KEY = "MESSAGE_KEY"

        fun createInstance(message: String): AuthenticationFailureDialog =
            AuthenticationFailureDialog().apply {
                arguments = Bundle().apply { putString(MESSAGE_KEY, message) }
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getString(MESSAGE_KEY))
            .setPositiveButton(android.R.string.ok) { _, _ -> notifyDismiss() }
            .create()

    /**
     * Cancelling, for example with Back, ends here and not in the button handler. Without this
     * override, the host would not hear of those closes.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        notifyDismiss()
    }

    private fun notifyDismiss() {
        (activity as? DialogDismissListener)?.onAuthenticationFailureDismiss()
    }
}
