/*
 * Builds its own Retrofit client against AppConfig.vimeoBaseUrl, separate from the app's
 * authorized client. It exposes a single call that takes a string video id and returns the parsed
 * player config stream.
 */
package com.quasarel.ebc.services

import com.quasarel.ebc.AppConfig
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class PublicVimeoUrlRepository {

  /**
   * Built once for each repository instance. Calls are subscribed on the io scheduler, with
   * 60-second read and write timeouts, and headers and bodies are logged.
   */
  private val vimeoService: PublicVimeoService = Retrofit.Builder()
      .baseUrl(AppConfig.vimeoBaseUrl)
      .addConverterFactory(GsonConverterFactory.create())
      .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
      .client(OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS)
          .writeTimeout(60, TimeUnit.SECONDS)
          .addInterceptor(HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
          })
          .build())
      .build()
      .create(PublicVimeoService::class.java)

  fun getRawVideoUrl(id: String): Observable<PublicVimeoPlayerDto> {
    // toLong throws NumberFormatException at call time for a non-numeric id such as "abc", before
    // any request is made.
    return vimeoService.getVimeoVideo(id.toLong())
  }
}
