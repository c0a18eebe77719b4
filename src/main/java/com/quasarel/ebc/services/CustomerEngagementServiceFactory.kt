/*
 * Builds the one CustomerEngagementService instance. Retrofit combines the base URL, the shared
 * Gson converter and the authorised OkHttp client. The call adapter is made with Schedulers.io(),
 * so every call is subscribed on the IO scheduler, and callers need not choose a scheduler for the
 * request itself.
 */
package com.quasarel.ebc.services

import com.quasarel.ebc.AppConfig
import com.quasarel.ebc.network.AuthorizedOkHttpSingleton
import com.quasarel.ebc.network.GsonFactory
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object CustomerEngagementServiceFactory {

  /**
   * Built once on first access, on AuthorizedOkHttpSingleton's client; the base URL is read then.
   */
  val customerEngagementService: CustomerEngagementService = Retrofit.Builder()
      .baseUrl(AppConfig.customerEngagementBaseUrl)
      .addConverterFactory(GsonFactory.gsonConverterFactory)
      .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
      .client(AuthorizedOkHttpSingleton.client)
      .build()
      .create(CustomerEngagementService::class.java)
}
