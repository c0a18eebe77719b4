/*
 * Shares one UserSignatureManager, so callers of this object read and renew the same picture
 * timestamps.
 */
package com.quasarel.ebc.ui

object UserSignatureManagerFactory {
    val userSignatureManager = UserSignatureManager()
}
