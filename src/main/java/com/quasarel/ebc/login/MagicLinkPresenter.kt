/*
 * Runs a one-time pin login for a magic-link user through the shared LoginRepository and passes
 * the result to the view. The listener registered in init reports success to the view and clears
 * the pending magic-link state. A failure is stored in errorMessage and shown only while the view
 * is resumed, so a failure that arrives while paused is shown later.
 */
package com.quasarel.ebc.login

import com.quasarel.ebc.EbcPresenter
import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.analytics.AttemptLoginWithMagicToken

class MagicLinkPresenter(
  private val loginRepository: LoginRepository = LoginRepositoryFactory.loginRepository,
  val magicLinkRequestState: MagicLinkRequestState = MagicLinkRequestStateFactory.magicLinkRequestState,
  val analytics: Analytics = AnalyticsFactory.analytics
) : EbcPresenter<MagicLinkView>() {

  private lateinit var user: String
  private var attemptedPinLogin: Boolean = false
  private var errorMessage: String? = null

  init {
    loginRepository.setLoginListener(object : LoginListener {
      override fun loginSuccessful() {
        view?.didAuthenticate()
        magicLinkRequestState.clearMagicLinkLoginPending()
      }

      override fun loginFailure(message: String) {
        errorMessage = message
        showLoginErrorIfNeeded()
      }
    })
  }

  fun initialize(user: String, token: String?) {
    this.user = user
    token?.let {
      // The flag makes sure the token is submitted at most once per presenter, even if initialize
      // runs again.
      if (!attemptedPinLogin) {
        login(token)
        attemptedPinLogin = true
      }
    }
  }

  fun login(pin: String) {
    view?.let {
      // Skips the call while a login is in progress or a failure dialog is open, so duplicate
      // requests are not sent.
      if (loginRepository.isLoggingIn() || it.isErrorDialogOpen()) return

      analytics.log(AttemptLoginWithMagicToken())
      // Normalizes the pin by upper-casing it and then turning the letter O into zero. For
      // example, "abo1" becomes "ABO1" and then "AB01".
      loginRepository.pinLogin(user, pin.toUpperCase().replace('O', '0'))
    }
  }

  /**
   * Also called when the view resumes, so an error that arrived while it was paused is shown then.
   */
  fun showLoginErrorIfNeeded() {
    errorMessage?.let { message ->
      view?.let {
        if (it.isViewResumed) {
          it.showLoginError(message)
          // The message is cleared only after it is shown, so it stays pending while the view is
          // not resumed.
          errorMessage = null
        }
      }
    }
  }
}
