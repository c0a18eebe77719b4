/*
 * Stores the latest success or failure message and passes it to the listener. Publishing and
 * setting the listener both attempt delivery through SafeLet.safeLet with the listener and pending
 * message. A newer message overwrites an undelivered one.
 */
package com.quasarel.ebc.util

import com.quasarel.ebc.extensions.SafeLet

class ResponseManager {

    var listener: ResponseManagerListener? = null
        set(value) {
            field = value
            publishMessage()
        }

    private var pendingMessage: String? = null
    private var isMessageSuccess: Boolean = true

    fun publishSuccess(message: String) {
        pendingMessage = message
        isMessageSuccess = true
        publishMessage()
    }

    fun publishFailure(message: String) {
        pendingMessage = message
        isMessageSuccess = false
        publishMessage()
    }

    private fun publishMessage() {
        SafeLet.safeLet(listener, pendingMessage) { listener, message ->
            when {
                isMessageSuccess -> listener.success(message)
                else -> listener.failure(message)
            }
            // Cleared only inside the delivery block, so an undelivered message stays pending for
            // the next listener assignment.
            pendingMessage = null
        }
    }
}
