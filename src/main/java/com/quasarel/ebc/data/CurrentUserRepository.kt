/*
 * Saves an edited user profile. updateCurrentUser builds a UserDto from the edited model and makes
 * the profile update call. It then chains more steps onto that call: preferences and contacts are
 * deleted, added or changed only when their lists differ from the original model, and an avatar is
 * uploaded last when one is present. The chain runs on the IO scheduler. It reports to the single
 * registered UpdateUserListener on the main scheduler, and isUpdatingUser stays true while it
 * runs. A successful save and a session invalidation both clear the cache that backs
 * editModelRequest.
 */
package com.quasarel.ebc.data

import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.network.isHttpError
import com.quasarel.ebc.request.IRequest
import com.quasarel.ebc.services.CustomerEngagementService
import com.quasarel.ebc.services.CustomerEngagementServiceFactory
import com.quasarel.ebc.ui.UserSignatureManager
import com.quasarel.ebc.ui.UserSignatureManagerFactory
import com.quasarel.ebc.walkthrough.CurrentUserEditModel

import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection

import retrofit2.HttpException

/**
 * Every dependency has a default taken from a shared factory or RxJava scheduler, so the class can
 * be built with no arguments, as CurrentUserRepositoryFactory does.
 */
class CurrentUserRepository(
    private val customerService: CustomerEngagementService = CustomerEngagementServiceFactory.customerEngagementService,
    private val sessionManager: SessionManager = SessionManagerContainer.sessionManager,
    private val analytics: Analytics = AnalyticsFactory.analytics,
    private val ioScheduler: Scheduler = Schedulers.io(),
    private val mainScheduler: Scheduler = AndroidSchedulers.mainThread(),
    private val currentUserEditModelRequestCache: CurrentUserEditModelRequestCache = CurrentUserEditModelRequestCache(),
    private val userSignatureManager: UserSignatureManager = UserSignatureManagerFactory.userSignatureManager
) : AbstractSessionInvalidationListener(sessionManager) {

    /**
     * Read from the cache on every access rather than stored here, so after the cache is
     * invalidated callers get whatever request the cache supplies next.
     */
    val editModelRequest: IRequest<CurrentUserEditModel>
        get() = currentUserEditModelRequestCache.getEditModelRequest()

    /**
     * Set to true before the chain is subscribed and back to false in both the success and the
     * error callback; only this class can write it.
     */
    var isUpdatingUser = false
        private set
    /**
     * Only one listener is held and a later call replaces it; while it is null, every event is
     * dropped.
     */
    private var updateUserListener: UpdateUserListener? = null

    fun updateCurrentUser(
        currentUserEditModel: CurrentUserEditModel,
        originalUserEditModel: CurrentUserEditModel
    ) {
        // The same session user id is passed to every service call in the chain.
        val userId = sessionManager.session.userId

        val profileDto = ProfileDto(
            titleDescription = currentUserEditModel.titleDescription,
            title = currentUserEditModel.title,
            preferences = currentUserEditModel.preferenceResponses,
            contacts = currentUserEditModel.contacts
        )
        val userDto = UserDto(
            id = userId,
            firstName = currentUserEditModel.firstName,
            lastName = currentUserEditModel.lastName,
            profile = profileDto
        )

        // The flag and the started event are set before the chain is even built, so the listener
        // hears of the update before any network work begins.
        isUpdatingUser = true
        updateUserListener?.onUpdateUserStarted()

        // Nothing runs until subscribe below; each later step is appended with andThen, so calls
        // run strictly one after another, and the first failure skips every remaining call.
        var updateCompletable = customerService.updateUserById(userId, userDto)

        // The lists are compared with equals, so an unchanged list skips both passes; deletions
        // are queued before additions and updates.
        if (currentUserEditModel.preferenceResponses != originalUserEditModel.preferenceResponses) {
            updateCompletable = deleteMissingPreferences(
                originalUserEditModel,
                currentUserEditModel,
                updateCompletable,
                userId
            )

            updateCompletable = addNewOrUpdateExistingPreferences(
                currentUserEditModel,
                updateCompletable,
                userId,
                originalUserEditModel
            )
        }

        // Contacts follow the same rule as preferences: skipped when the list is unchanged,
        // deletions first.
        if (currentUserEditModel.contacts != originalUserEditModel.contacts) {
            updateCompletable = deleteMissingContacts(
                updateCompletable,
                originalUserEditModel,
                currentUserEditModel,
                userId
            )

            updateCompletable = addNewOrUpdateExistingContacts(
                currentUserEditModel,
                updateCompletable,
                userId,
                originalUserEditModel
            )
        }

        // The avatar source is subscribed only after every earlier call completes, and each part
        // it emits is uploaded through saveUserAvatar.
        currentUserEditModel.multipartBodyPart?.let { multipartBodyPartObservable ->
            updateCompletable = updateCompletable
                .andThen(multipartBodyPartObservable)
                .flatMapCompletable { multipartBodyPart ->
                    customerService.saveUserAvatar(userId, multipartBodyPart)
                }
        }

        // Service calls run on the IO scheduler, while both callbacks, and with them the flag and
        // the listener, run on the main scheduler.
        updateCompletable
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribe({
                // Clearing the cache here, and not before the chain runs, means a failed save
                // leaves the cached edit model in place.
                currentUserEditModelRequestCache.invalidate()
                currentUserEditModel.avatarUri?.let { avatarUri ->
                    userSignatureManager.clearSignature(avatarUri)
                }
                isUpdatingUser = false
                updateUserListener?.onUpdateUserSuccess()
            }, { throwable ->
                when {
                    // The branches are checked in order, so a 401 is reported as an auth failure
                    // before the general HttpException branch can catch it; any other throwable
                    // counts as a network failure.
                    throwable.isHttpError(HttpURLConnection.HTTP_UNAUTHORIZED) -> updateUserListener?.onUpdateUserAuthFailure()
                    throwable is HttpException -> updateUserListener?.onUpdateUserUnknownError()
                    else -> updateUserListener?.onUpdateUserNetworkFailure()
                }
                // Every failure is logged to analytics, whichever listener event it produced.
                analytics.handledError(Analytics.Key.UPDATE_USER_PROFILE_ERROR, throwable)
                isUpdatingUser = false
            })
    }

    /**
     * Walks the current contacts in list order. A contact with a null id is added. A contact whose
     * id matches an equal original is skipped. A changed one is deleted when its value is null or
     * blank and updated otherwise. Example: current [{id 5, value " "}, {id null, value "b"}]
     * chains deleteUserContact(5) and then addContact.
     */
    private fun addNewOrUpdateExistingContacts(
        currentUserEditModel: CurrentUserEditModel,
        updateCompletable: Completable,
        userId: Long,
        originalUserEditModel: CurrentUserEditModel
    ): Completable {
        var result = updateCompletable
        currentUserEditModel.contacts.forEach { contactDto ->
            val contactId = contactDto.id
            if (contactId == null) {
                result =
                        result.andThen(customerService.addContact(userId, contactDto))
            } else {
                val originalContactDto =
                    originalUserEditModel.contacts.firstOrNull { it.id == contactId }
                // An id that is missing from the original list gives null here, which never equals
                // the contact, so the contact is updated or deleted by its id.
                if (originalContactDto != contactDto) {
                    result = if (contactDto.value.isNullOrBlank()) {
                        result.andThen(
                            customerService.deleteUserContact(
                                userId,
                                contactId
                            )
                        )
                    } else {
                        result.andThen(
                            customerService.updateContactById(
                                userId,
                                contactId,
                                contactDto
                            )
                        )
                    }
                }
            }
        }
        return result
    }

    /**
     * Deletes each original contact id that no longer appears among the current ids. For example,
     * original ids [1, 2, 3] and current ids [2, null] queue deletes for 1 and then 3. The null
     * ids of new contacts cannot match, because the original ids went through mapNotNull.
     */
    private fun deleteMissingContacts(
        updateCompletable: Completable,
        originalUserEditModel: CurrentUserEditModel,
        currentUserEditModel: CurrentUserEditModel,
        userId: Long
    ): Completable {
        var result = updateCompletable
        val currentContactIds = currentUserEditModel.contacts.map { it.id }
        originalUserEditModel.contacts.mapNotNull { it.id }
            .toMutableList()
            .apply {
                removeAll(currentContactIds)
            }
            .forEach {
                result =
                        result.andThen(customerService.deleteUserContact(userId, it))
            }
        return result
    }

    /**
     * A null response id marks a new preference, which is added. Existing responses are matched by
     * response id but sent to the service by preference.id. Responses equal to their original are
     * skipped.
     */
    private fun addNewOrUpdateExistingPreferences(
        currentUserEditModel: CurrentUserEditModel,
        updateCompletable: Completable,
        userId: Long,
        originalUserEditModel: CurrentUserEditModel
    ): Completable {
        var result = updateCompletable
        currentUserEditModel.preferenceResponses.forEach { prefResponseDtoInput ->
            val id = prefResponseDtoInput.id
            if (id == null) {
                result =
                        result.andThen(
                            customerService.addPreference(
                                userId,
                                prefResponseDtoInput
                            )
                        )
            } else {
                val originalPrefResponseDtoInput =
                    originalUserEditModel.preferenceResponses.firstOrNull { it.id == id }
                if (originalPrefResponseDtoInput != prefResponseDtoInput) {
                    result =
                            if (prefResponseDtoInput.freeformText == null && prefResponseDtoInput.preference.allowsFreeformText) {
                                result.andThen(
                                    customerService.deleteUserPreference(
                                        userId,
                                        prefResponseDtoInput.preference.id
                                    )
                                )
                            } else {
                                result.andThen(
                                    customerService.updatePreferenceById(
                                        userId,
                                        prefResponseDtoInput.preference.id,
                                        prefResponseDtoInput
                                    )
                                )
                            }
                }
            }
        }
        return result
    }

    /**
     * Matches on preference.id, not on the response id. Example: original preference ids [10, 11]
     * and current ids [11, 12] queue only deleteUserPreference(10); 12 is handled by the add pass.
     */
    private fun deleteMissingPreferences(
        originalUserEditModel: CurrentUserEditModel,
        currentUserEditModel: CurrentUserEditModel,
        updateCompletable: Completable,
        userId: Long
    ): Completable {
        var result = updateCompletable
        val currentPrefIds = currentUserEditModel.preferenceResponses.map { it.preference.id }
        originalUserEditModel.preferenceResponses.map { it.preference.id }
            .toMutableList()
            .apply {
                removeAll(currentPrefIds)
            }
            .forEach {
                result =
                        result.andThen(customerService.deleteUserPreference(userId, it))
            }
        return result
    }

    fun setUpdateUserListener(listener: UpdateUserListener) {
        updateUserListener = listener
    }

    /**
     * Overrides the session invalidation hook; only the request cache is cleared, and
     * isUpdatingUser and the listener stay as they are.
     */
    override fun invalidate() {
        currentUserEditModelRequestCache.invalidate()
    }
}
