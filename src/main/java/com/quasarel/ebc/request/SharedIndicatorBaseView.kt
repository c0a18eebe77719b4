/*
 * View contract that gives presenters access to a shared loading indicator.
 */
package com.quasarel.ebc.request

import com.quasarel.ebc.BaseView
import com.quasarel.ebc.ui.view.SharedLoadingIndicator

interface SharedIndicatorBaseView : BaseView {
    val sharedLoadingIndicator: SharedLoadingIndicator
}
