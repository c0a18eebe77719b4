/*
 * Builds requests and their source streams with shared IO and main schedulers and one analytics
 * sink. createRequestObservables wraps a refresh function in a RequestObservables, giving it the
 * IO scheduler and an analytics key that defaults to the unknown-request key. createRequest puts a
 * Request over such a source for main-thread callbacks. createUserInfoRequest combines two
 * sources, user and system preferences, each reported under its own key.
 */
package com.quasarel.ebc.request

import com.quasarel.ebc.AppConfig
import com.quasarel.ebc.analytics.Analytics
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.data.PreferenceDto
import com.quasarel.ebc.data.UserDto
import com.quasarel.ebc.data.UserInfoRequest
import com.quasarel.ebc.util.DateFormatter
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RequestFactory(
    private val ioScheduler: Scheduler = Schedulers.io(),
    private val mainScheduler: Scheduler = AndroidSchedulers.mainThread(),
    private val analytics: Analytics = AnalyticsFactory.analytics
) {
    fun <T> createRequest(
        requestObservables: IRequestObservables<T>
    ): Request<T> {
        // Only the main scheduler is passed here; the IO scheduler belongs to the observables.
        return Request(mainScheduler, requestObservables)
    }

    fun createUserInfoRequest(
        userRefresh: () -> Observable<UserDto>,
        preferenceRefresh: () -> Observable<List<PreferenceDto>>,
        dateFormatter: DateFormatter = DateFormatter()
    ): UserInfoRequest {
        // AppConfig.imageBaseUrl is read on each call, so each request takes the value current at
        // creation.
        return UserInfoRequest(
            userRequestObservables = createRequestObservables(userRefresh, key = Analytics.Key.USER_BY_USER_ID_REQUEST_ERROR),
            systemPreferencesRequestObservables = createRequestObservables(preferenceRefresh, key = Analytics.Key.SYSTEM_PREF_REQUEST_ERROR),
            imageBaseUrl = AppConfig.imageBaseUrl,
            dateFormatter = dateFormatter,
            mainScheduler = mainScheduler
        )
    }

    fun <T> createRequestObservables(
        refreshFunction: () -> Observable<T>,
        invalidationFunction: () -> Unit = {},
        key: Analytics.Key = Analytics.Key.UNKNOWN_REQUEST_ERROR
    ): RequestObservables<T> {
        return RequestObservables(
            refreshFunction = refreshFunction,
            ioScheduler = ioScheduler,
            analyticsKey = key,
            analytics = analytics,
            invalidationFunction = invalidationFunction
        )
    }
}
