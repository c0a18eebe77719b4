/*
 * Loads an event's customer list through the view model when the view becomes visible or is
 * refreshed, then sends stats and display items to the view. Results are merged into a map that
 * keeps list order and invite states across reloads, and the display list is rebuilt from that map
 * each time. Tapping invite marks an attendee loading, logs analytics, sends the invite, then
 * marks it invited or not invited and re-renders after each step. Hiding the view clears pending
 * loads held in the composite disposable.
 */
package com.quasarel.ebc.internalresources.customerdata

import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.analytics.InviteUserToInstall
import com.quasarel.ebc.internalresources.PagerAdaptedPresenter
import com.quasarel.ebc.util.StringProvider
import com.quasarel.ebc.util.StringProviderFactory

import io.reactivex.disposables.CompositeDisposable

class CustomerDataPresenter(
    private val eventId: String,
    private val eventName: String,
    private val customerDataViewModel: CustomerDataViewModel = CustomerDataViewModel(eventId),
    private val analytics: Analytics = AnalyticsFactory.analytics,
    private val stringProvider: StringProvider = StringProviderFactory.stringProvider
) : PagerAdaptedPresenter<CustomerDataView>() {

    private val compositeDisposable = CompositeDisposable()
    private var customerDataMap = mutableMapOf<String, CustomerDataListItem> ()
    /**
     * Starts true so that the first attach shows the loading indicator before any data has
     * arrived.
     */
    private var isLoading = true

    override fun onViewAttached(firstAttach: Boolean) {
        updateLoadingIndicator()
    }

    override fun viewVisible() {
        loadCustomerData(false)
    }

    override fun viewHidden() {
        // Drops pending load subscriptions so results that arrive after hiding are not delivered.
        compositeDisposable.clear()
    }

    override fun refresh() {
        loadCustomerData(true)
    }

    private fun updateLoadingIndicator() {
        if (isLoading) {
            view?.showLoadingIndicator()
        } else {
            view?.hideLoadingIndicator()
        }
    }

    private fun loadCustomerData(refresh: Boolean) {
        // The indicator is shown before subscribing, so a reply that arrives at once still ends
        // with it hidden.
        isLoading = true
        updateLoadingIndicator()
        compositeDisposable.add(
            customerDataViewModel.getCustomerData(refresh)
                .subscribe({ onCustomerDataSuccess(it) }, { onCustomerDataFailure(it) })
        )
    }

    private fun onCustomerDataSuccess(customerData: List<CustomerDataListItem>) {
        isLoading = false
        updateLoadingIndicator()
        updateAttendeeStats(customerData)
        populateCustomerDataMap(customerData)
        updateAttendeeList()
    }

    private fun onCustomerDataFailure(e: Throwable) {
        isLoading = false
        view?.handleError(e)
    }

    private fun updateAttendeeStats(customerData: List<CustomerDataListItem>) {
        val attendeeCount = customerData.count { it is CustomerDataAttendee }
        val installedCount = customerData.count { it is CustomerDataAttendee && it.isInstalled }
        val installedPercent = when {
            // Integer division truncates, e.g. 3 installed of 7 attendees gives 300 / 7 = 42; with
            // no attendees the percent is 0 rather than a division by zero.
            attendeeCount > 0 -> (installedCount * 100) / attendeeCount
            else -> 0
        }
        view?.setAttendeeCount(attendeeCount.toString())
        view?.setPercentInstalled(installedPercent.toString())
    }

    private fun setInviteStateForUsers(state: InviteState, usersToInvite: List<CustomerDataAttendee>) {
        for(attendee: CustomerDataAttendee in usersToInvite) {
            // Mutates the same objects held in the map, so the rebuilt list below picks up the new
            // state.
            attendee.inviteState = state
        }
        updateAttendeeList()
    }

    private fun updateAttendeeList() {
        view?.setAttendees(convertCustomerDataToDisplayItems())
    }

    /**
     * Attendees are keyed by id and companies by name in one insertion-ordered map. Replacing a
     * key keeps its first position, and entries missing from a later load are removed.
     */
    private fun populateCustomerDataMap(customerData: List<CustomerDataListItem>) {
        // Each item's key is its attendee id as a string or its company name; keys absent from the
        // new list are dropped.
        customerDataMap.keys.retainAll(customerData.map { (it as? CustomerDataAttendee)?.id?.toString() ?: (it as? CustomerDataCompany)?.name })
        for(item: CustomerDataListItem in customerData) {
            // Items already in the map are only replaced when they are invited attendees
            if(customerDataMap.containsValue(item)) {
                if((item as? CustomerDataAttendee)?.inviteState != InviteState.INVITED) {
                    continue
                }
            }
            if (item is CustomerDataAttendee) {
                customerDataMap[item.id.toString()] = item
            } else if (item is CustomerDataCompany) {
                customerDataMap[item.name] = item
            }
        }
    }

    private fun convertCustomerDataToDisplayItems(): List<CustomerDataDisplayItem> {
        return customerDataMap.values.map {
            // Exhaustive over the sealed type, so adding another subtype makes this fail to
            // compile until a branch is added.
            when (it) {
                is CustomerDataCompany -> CustomerDataDisplayCompany(it.name)
                is CustomerDataAttendee -> createDisplayAttendee(it)
            }
        }
    }

    private fun createDisplayAttendee(attendee: CustomerDataAttendee): CustomerDataDisplayAttendee {
        return CustomerDataDisplayAttendee(
            attendee.attendee,
            { onInviteClicked(attendee) },
            attendee.customerDataDto,
            attendee.inviteState
        )
    }

    private fun onInviteClicked(attendee: CustomerDataAttendee) {
        // The loading state is rendered before the request starts, so the row changes immediately.
        setInviteStateForUsers(InviteState.LOADING, listOf(attendee))
        analytics.log(InviteUserToInstall(attendee.attendee.id, eventId, eventName))
        // Success and failure both end in setInviteStateForUsers, so the row always leaves the
        // loading state once the call finishes.
        customerDataViewModel.inviteAttendee(attendee.attendee).subscribe({
            onSingleInviteSuccess(attendee)
        }, {
            onSingleInviteFailure(attendee)
        })
    }

    private fun onSingleInviteSuccess(attendee: CustomerDataAttendee) {
        setInviteStateForUsers(InviteState.INVITED, listOf(attendee))
        val userInvitedString = stringProvider.userInvited()
        // The string provider's template is filled with the attendee's display name through
        // String.format.
        view?.showMessage(
            String.format(userInvitedString, attendee.attendee.displayName)
        )
    }

    private fun onSingleInviteFailure(attendee: CustomerDataAttendee) {
        setInviteStateForUsers(InviteState.NOT_INVITED, listOf(attendee))
        val userInviteFailedString = stringProvider.userInviteFailed()
        view?.showMessage(
            String.format(userInviteFailedString, attendee.attendee.displayName)
        )
    }
}
