package com.quasarel.ebc.services

import com.quasarel.ebc.AppConfig
import com.quasarel.ebc.network.GsonFactory
import com.quasarel.ebc.network.LoginOkHttpSingleton
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object LoginServiceFactory {

  /**
   * Built once on first access, on LoginOkHttpSingleton's client: the authorized client would wait
   * on the very refresh this service performs.
   */
  val loginService: LoginService = Retrofit.Builder()
      .baseUrl(AppConfig.servicesBaseUrl)
      .addConverterFactory(GsonFactory.gsonConverterFactory)
      .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
      .client(LoginOkHttpSingleton.client)
      .build()
      .create(LoginService::class.java)
}
