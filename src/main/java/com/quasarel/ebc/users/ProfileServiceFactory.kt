/*
 * Builds one shared ProfileService the first time the object is accessed. It wires in the app's
 * base URL, Gson conversion and the authorized OkHttp client.
 */
package com.quasarel.ebc.users

import com.quasarel.ebc.AppConfig
import com.quasarel.ebc.network.AuthorizedOkHttpSingleton
import com.quasarel.ebc.network.GsonFactory

import io.reactivex.schedulers.Schedulers

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object ProfileServiceFactory {

    val profileService: ProfileService = Retrofit.Builder()
            .baseUrl(AppConfig.baseUrl)
            .addConverterFactory(GsonFactory.gsonConverterFactory)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .client(AuthorizedOkHttpSingleton.client)
            .build()
            .create(ProfileService::class.java)
}
