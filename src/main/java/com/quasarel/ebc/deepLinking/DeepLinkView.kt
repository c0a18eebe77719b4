/*
 * Declares the single view callback, which launches the application through a deep-link delegate.
 */
package com.quasarel.ebc.deepLinking

import com.quasarel.ebc.BaseView

interface DeepLinkView : BaseView {
    fun launchApplication(deepLinkDelegate: DeepLinkDelegate)
}
