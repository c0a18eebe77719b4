/*
 * Must be set before its first read, or the access throws UninitializedPropertyAccessException.
 */
package com.quasarel.ebc.login

object MagicLinkRequestStateFactory {

  lateinit var magicLinkRequestState: MagicLinkRequestState
}
