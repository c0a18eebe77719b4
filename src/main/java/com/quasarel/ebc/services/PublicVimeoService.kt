/*
 * Retrofit interface that fetches one video's player config by its numeric id and emits it as an
 * Observable.
 */
package com.quasarel.ebc.services

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

interface PublicVimeoService {

  @GET("video/{videoId}/config")
  fun getVimeoVideo(@Path("videoId") videoId: Long): Observable<PublicVimeoPlayerDto>
}
