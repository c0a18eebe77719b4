/*
 * Declares the calls the presenter uses to show attendees, their count, the installed percentage
 * and brief messages.
 */
package com.quasarel.ebc.internalresources.customerdata

import com.quasarel.ebc.request.RequestBaseView

interface CustomerDataView: RequestBaseView {
    fun setAttendees(customers: List<CustomerDataDisplayItem>)
    fun setAttendeeCount(count: String)
    fun setPercentInstalled(percent: String)
    fun showMessage(message: String)
}
