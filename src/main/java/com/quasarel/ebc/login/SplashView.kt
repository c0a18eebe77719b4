/*
 * The two ways SplashPresenter can leave the splash screen: a normal launch, or opening a URL as a
 * deep link.
 */
package com.quasarel.ebc.login

import com.quasarel.ebc.BaseView
import com.quasarel.ebc.deepLinking.DeepLinkDelegate

interface SplashView : BaseView {
    fun launchApplication(deepLinkDelegate: DeepLinkDelegate?)
    fun launchAsDeepLink(url: String)
}
