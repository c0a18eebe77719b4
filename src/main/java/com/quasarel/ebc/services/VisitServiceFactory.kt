/*
 * Holds one shared VisitService, created on first access, that uses the app base URL, the shared
 * Gson converter and the authorized OkHttp client.
 */
package com.quasarel.ebc.services

import com.quasarel.ebc.AppConfig
import com.quasarel.ebc.network.AuthorizedOkHttpSingleton
import com.quasarel.ebc.network.GsonFactory
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object VisitServiceFactory {

  /**
   * Calls are subscribed on the io scheduler, so callers need not pick one themselves.
   */
  val visitService: VisitService = Retrofit.Builder()
      .baseUrl(AppConfig.baseUrl)
      .addConverterFactory(GsonFactory.gsonConverterFactory)
      .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
      .client(AuthorizedOkHttpSingleton.client)
      .build()
      .create(VisitService::class.java)
}
