/*
 * Hands the deep-link delegate to the view on every attach, so the view performs the launch.
 */
package com.quasarel.ebc.deepLinking

import com.quasarel.ebc.EbcPresenter

class DeepLinkPresenter(private val deepLinkDelegate: DeepLinkDelegate) : EbcPresenter<DeepLinkView>() {
    override fun onViewAttached(firstAttach: Boolean) {
        super.onViewAttached(firstAttach)
        view?.launchApplication(deepLinkDelegate)
    }
}
