/*
 * Request view contract that also exposes a shared loading indicator.
 */
package com.quasarel.ebc.request

import com.quasarel.ebc.ui.view.SharedLoadingIndicator

interface SharedIndicatorView : RequestBaseView {

    val sharedLoadingIndicator: SharedLoadingIndicator

}
