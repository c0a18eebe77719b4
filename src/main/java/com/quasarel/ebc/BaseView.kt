/*
 * Declares what a view exposes: a logout action and an optional analytics screen.
 */
package com.quasarel.ebc

import com.quasarel.ebc.analytics.AnalyticsScreen

interface BaseView {
    fun logout()
    val screenName: AnalyticsScreen?
}
