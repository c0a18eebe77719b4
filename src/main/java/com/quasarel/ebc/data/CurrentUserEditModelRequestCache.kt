/*
 * Builds the request for the current user's edit model lazily and keeps it until invalidate is
 * called. The first getEditModelRequest call asks the factory for a user-info request and stores
 * it, and later calls return the stored request. The factory gets lambdas that fetch the session
 * user and the system preferences. After invalidate, the next call builds a fresh request.
 */
package com.quasarel.ebc.data

import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.request.IRequest
import com.quasarel.ebc.request.RequestFactory
import com.quasarel.ebc.services.CustomerEngagementService
import com.quasarel.ebc.services.CustomerEngagementServiceFactory
import com.quasarel.ebc.users.UserDataStorageRemote
import com.quasarel.ebc.util.DateFormatter
import com.quasarel.ebc.walkthrough.CurrentUserEditModel

class CurrentUserEditModelRequestCache(private val customerEngagementService: CustomerEngagementService = CustomerEngagementServiceFactory.customerEngagementService,
                                       private val userDataStorageRemote: UserDataStorageRemote = UserDataStorageRemote(),
                                       private val dateFormatter: DateFormatter = DateFormatter(),
                                       private val requestFactory: RequestFactory = RequestFactory(),
                                       private val sessionManager: SessionManager = SessionManagerContainer.sessionManager) {

    private var currentUserEditModelRequest: CurrentUserEditModelRequest? = null


    fun getEditModelRequest(): IRequest<CurrentUserEditModel> {
        // Copies the mutable field into a local so the null check smart-casts the value.
        val editModelRequest = currentUserEditModelRequest

        if (editModelRequest != null) {
            return editModelRequest
        }

        // The lambdas defer both lookups, so sessionManager.session.userId is read only when a
        // lambda is invoked.
        val request = requestFactory.createUserInfoRequest(
                { userDataStorageRemote.getUserById(sessionManager.session.userId) },
                { customerEngagementService.systemPreferences },
                dateFormatter)
        currentUserEditModelRequest = request
        return request
    }

    /**
     * Drops the cached request so the next getEditModelRequest call rebuilds it.
     */
    fun invalidate() {
        currentUserEditModelRequest = null
    }

}
