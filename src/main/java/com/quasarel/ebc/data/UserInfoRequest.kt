/*
 * Merges a user request and a system-preferences request into one edit-model stream and one state
 * stream. Both are republished through BehaviorSubjects, so each new callback first receives the
 * latest value. The first refresh subscribes once to both combinations, and every refresh
 * re-requests both sources. A state is passed on only when its class differs from the last state
 * sent, and preferences are matched to the user's choices by id.
 */
package com.quasarel.ebc.data

import com.quasarel.ebc.request.IRequest
import com.quasarel.ebc.request.RequestObservables
import com.quasarel.ebc.request.state.RequestState
import com.quasarel.ebc.util.DateFormatter
import com.quasarel.ebc.walkthrough.CurrentUserEditModel
import com.quasarel.ebc.walkthrough.PreferenceEditModel
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject

/**
 * Returns an observable which contains data pertaining to [CurrentUserEditModel]. Combines [systemPreferencesRequestObservables]
 * and [userRequestObservables] to cache data via [refresh] and update via observables via [onRequestStateChanged] and [onDataReceived]
 */
class UserInfoRequest(
    private val userRequestObservables: RequestObservables<UserDto>,
    private val systemPreferencesRequestObservables: RequestObservables<List<PreferenceDto>>,
    private val imageBaseUrl: String,
    private val dateFormatter: DateFormatter = DateFormatter(),
    private val mainScheduler: Scheduler
) : CurrentUserEditModelRequest() {
    private var dataDisposable: Disposable? = null
    private var stateDisposable: Disposable? = null
    /**
     * Has no initial value, so data callbacks fire only after both sources have delivered data.
     */
    private val dataSubject = BehaviorSubject.create<CurrentUserEditModel>()
    /**
     * Starts at NotStartedState, so a state callback receives that state as soon as it is
     * registered.
     */
    private val stateSubject = BehaviorSubject.createDefault<RequestState>(RequestState.NotStartedState)
    private val dataDisps = CompositeDisposable()
    private val stateDisps = CompositeDisposable()
    /**
     * Matches stateSubject's default so that a combined NotStartedState is not emitted a second
     * time.
     */
    private var lastState: RequestState = RequestState.NotStartedState
    override val dataObservable: Observable<CurrentUserEditModel>
        get() = dataSubject

    override fun onDataReceived(callback: (CurrentUserEditModel) -> Unit): IRequest<CurrentUserEditModel> {
        dataDisps.add(dataSubject.subscribe { callback(it) })
        return this
    }

    override fun onRequestStateChanged(callback: (RequestState) -> Unit): IRequest<CurrentUserEditModel> {
        stateDisps.add(stateSubject.subscribe { callback(it) })
        return this
    }

    /**
     * Removes only the callbacks. The two combination subscriptions made by refresh stay active.
     */
    override fun clearSubscriptions() {
        dataDisps.clear()
        stateDisps.clear()
    }

    override fun refresh(force: Boolean): IRequest<CurrentUserEditModel> {
        // The null checks keep repeated refresh calls from stacking duplicate combinations.
        // Subscribing before the sources refresh gives their new emissions a listener.
        if (dataDisposable == null) {
            dataDisposable = combineDataObservables()
        }
        if (stateDisposable == null) {
            stateDisposable = combineStateObservables()
        }

        userRequestObservables.refresh(force)
        systemPreferencesRequestObservables.refresh(force)
        return this
    }

    private fun combineDataObservables(): Disposable {
        // combineLatest waits until both sources have emitted once, then recombines whenever
        // either emits. Results are handed to dataSubject on mainScheduler.
        return Observables.combineLatest(
            userRequestObservables.dataObservable,
            systemPreferencesRequestObservables.dataObservable
        ) { user, systemPreferences ->
            combineData(user, systemPreferences)
        }
            .observeOn(mainScheduler)
            .subscribe { dataSubject.onNext(it) }
    }

    private fun combineStateObservables(): Disposable {
        return Observables.combineLatest(
            userRequestObservables.stateObservable,
            systemPreferencesRequestObservables.stateObservable
        ) { userState, systemPreferencesState ->
            combineState(userState, systemPreferencesState)
        }
            .observeOn(mainScheduler)
            .subscribe { state ->
                if (state::class.java != lastState::class.java) {
                    lastState = state
                    stateSubject.onNext(state)
                }
            }
    }

    private fun combineData(
        user: UserDto,
        systemPreferences: List<PreferenceDto>
    ): CurrentUserEditModel {
        val preferences = user.profile?.preferences ?: listOf()
        // Gives one edit model per system preference, taking the first user preference with the
        // same id. With system ids [1, 2] and a user choice for 2, the result is 1 unselected with
        // null text and id, then 2 selected with the user's text and id. User preferences whose
        // ids are absent from the system list are dropped.
        val prefEdits = systemPreferences.map { systemPreference ->
            val userPreference = preferences.firstOrNull { systemPreference.id == it.preference.id }

            PreferenceEditModel(
                systemPreference,
                userPreference != null,
                userPreference?.freeformText,
                userPreference?.id
            )
        }
            .toList()
        return CurrentUserEditModel(
            userId = user.id,
            firstName = user.firstName,
            lastName = user.lastName,
            title = user.profile?.title,
            titleDescription = user.profile?.titleDescription,
            contacts = user.profile?.contacts ?: listOf(),
            preferenceEditModels = prefEdits,
            // A missing picture falls back to the server's per-user picture, as UserDto.imageUrl does.
            avatarUri = "$imageBaseUrl${user.profile?.pictureUrl?.takeUnless { it.isBlank() } ?: "/users/${user.id}/profile/picture?size=large"}",
            dateFormatter = dateFormatter
        )
    }

    private fun combineState(
        userState: RequestState,
        systemPreferencesState: RequestState
    ): RequestState {
        // Branch order sets priority. Unauthorized from either source wins, then user errors, then
        // preference errors, then preference loading, and otherwise the user's own state. For
        // example, user NetworkErrorState with preferences UnauthorizedState gives
        // UnauthorizedState, and user NotStartedState with preferences loading gives a new
        // LoadingState.
        return when {
            userState is RequestState.UnauthorizedState ||
                    systemPreferencesState is RequestState.UnauthorizedState -> RequestState.UnauthorizedState
            userState is RequestState.NetworkErrorState -> RequestState.NetworkErrorState
            userState is RequestState.UnknownErrorState -> RequestState.UnknownErrorState
            systemPreferencesState is RequestState.NetworkErrorState -> RequestState.NetworkErrorState
            systemPreferencesState is RequestState.UnknownErrorState -> RequestState.UnknownErrorState
            systemPreferencesState is RequestState.LoadingState -> RequestState.LoadingState()
            else -> userState
        }
    }
}
