/*
 * Lets MagicLinkPresenter check the resume and dialog state and report login outcomes.
 */
package com.quasarel.ebc.login

import com.quasarel.ebc.BaseView

interface MagicLinkView : BaseView {
  fun didAuthenticate()
  val isViewResumed: Boolean
  fun isErrorDialogOpen(): Boolean
  fun showLoginError(message: String)
}
