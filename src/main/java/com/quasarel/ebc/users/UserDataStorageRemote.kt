/*
 * Adapts two network services. Person profiles go to the profile service, while users, searches,
 * customer data and invitations go to the customer engagement service. Results are passed through
 * unchanged except where a reshape is needed.
 */
package com.quasarel.ebc.users

import com.quasarel.ebc.data.PersonDto
import com.quasarel.ebc.data.UserDto
import com.quasarel.ebc.data.UserListWrapper
import com.quasarel.ebc.internalresources.customerdata.CustomerDataDto
import com.quasarel.ebc.services.CustomerEngagementService
import com.quasarel.ebc.services.CustomerEngagementServiceFactory

import io.reactivex.Completable
import io.reactivex.Observable

import org.jsoup.helper.StringUtil

class UserDataStorageRemote(
    private val customerService: CustomerEngagementService = CustomerEngagementServiceFactory.customerEngagementService,
    private val profileService: ProfileService = ProfileServiceFactory.profileService
) {

    fun getUserById(id: Long): Observable<UserDto> {
        // getContacts yields a list and only its first element is kept. An empty list makes
        // first() throw, which map turns into an error on the stream.
        return customerService.getContacts(id).map { it.first() }
    }

    fun getPersonById(id: Long): Observable<PersonDto> {
        return profileService.getPersonById(id)
    }

    fun searchForUsers(query: String): Observable<UserListWrapper> {
        return customerService.getUsers(query)
    }

    fun getCustomerData(userIds: List<Long>): Observable<List<CustomerDataDto>> {
        // The ids are sent as one comma-separated string; for example, [3, 7] becomes "3,7".
        return customerService.getCustomerData(StringUtil.join(userIds, ","))
    }

    fun inviteUser(attendeeId: String, eventId: String): Completable {
        // The service takes eventId first, so the arguments are passed in the reverse of this
        // method's order.
        return customerService.inviteUser(eventId, attendeeId)
    }
}
