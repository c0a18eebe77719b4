/*
 * Builds the customer data list for one event and sends invites. getCustomerData fetches the
 * event's attendees, attaches customer data, sorts them and puts a company header item before each
 * company's run of attendees. The invite methods pass attendee ids as strings, with the event id,
 * to the user repository. Every stream switches to mainScheduler at its end, so subscribers get
 * results on that scheduler.
 */
package com.quasarel.ebc.internalresources.customerdata

import com.quasarel.ebc.data.AttendeeDto
import com.quasarel.ebc.events.AttendeeRepository
import com.quasarel.ebc.events.AttendeeRepositoryFactory
import com.quasarel.ebc.extensions.localizedStringComparator
import com.quasarel.ebc.users.UserRepository
import com.quasarel.ebc.users.UserRepositoryFactory

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

class CustomerDataViewModel(
    private val eventId: String,
    private val userRepository: UserRepository = UserRepositoryFactory.userRepository,
    private val attendeeRepository: AttendeeRepository = AttendeeRepositoryFactory.getAttendeeRepository(),
    private val mainScheduler: Scheduler = AndroidSchedulers.mainThread()
) {

    /**
     * The refresh flag goes straight to the attendee repository, and each emitted attendee set
     * reruns the whole chain.
     */
    fun getCustomerData(refresh: Boolean): Observable<List<CustomerDataListItem>> =
        attendeeRepository.getAttendeesForEvent(eventId, refresh)
            .flatMap(this::applyCustomerData)
            .map(this::localizedSortByCompanyThenName)
            .map(this::insertCompanyForEachGroup)
            .observeOn(mainScheduler)

    fun inviteAttendee(attendee: AttendeeDto): Completable =
        userRepository.inviteUser(attendee.id.toString(), eventId)
            .observeOn(mainScheduler)

    fun inviteAttendeeList(attendees: List<AttendeeDto>): Completable =
        userRepository.inviteUserList(attendees.map { it.id.toString() }, eventId)
            .observeOn(mainScheduler)

    private fun applyCustomerData(users: Set<AttendeeDto>): Observable<List<CustomerDataAttendee>> {
        // The check is strict: 99 attendees trigger a customer data request, while 100 give
        // attendees whose customer data is null.
        return if (users.size < 100) {
            userRepository.getCustomerData(users.map { it.id })
                .map { customerData ->
                    convertToAttendees(users, customerData)
                }
        } else {
            // customer data is only requested for fewer than 100 attendees
            Observable.just(convertToAttendees(users, emptyList()))
        }
    }

    /**
     * Pairs each attendee with the first customer data entry whose wwtId equals its id, or null if
     * none matches; the output follows the set's iteration order.
     */
    private fun convertToAttendees(users: Set<AttendeeDto>, data: List<CustomerDataDto>) = users.map { user ->
        CustomerDataAttendee(user, data.firstOrNull { cd -> cd.wwtId == user.id })
    }

    /**
     * Orders by company name, then puts attendees whose isInstalled is false before those where it
     * is true, then orders by display name.
     */
    private fun localizedSortByCompanyThenName(attendees: List<CustomerDataAttendee>) = attendees
        .sortedWith(localizedStringComparator<CustomerDataAttendee> { it.companyName }
            .then(Comparator { attendee1: CustomerDataAttendee, attendee2: CustomerDataAttendee ->
                when {
                    attendee1.isInstalled == attendee2.isInstalled -> 0
                    attendee1.isInstalled -> 1
                    else -> -1
                }
            }).then(localizedStringComparator { it.displayName })
        )

    /**
     * groupBy keeps keys in first-seen order, so sorted input [A:x, A:y, B:z] becomes [header A,
     * x, y, header B, z]; a null company gets a header with an empty name.
     */
    private fun insertCompanyForEachGroup(attendees: List<CustomerDataAttendee>) = attendees
        .groupBy { it.companyName }
        .flatMap { (companyName, users) ->
            val list = mutableListOf<CustomerDataListItem>(CustomerDataCompany(companyName ?: ""))
            list.addAll(users)
            list
        }
}
