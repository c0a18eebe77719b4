/*
 * Retrofit interface for the guest registration API that looks up a user's visits and creates or
 * deletes check-ins.
 */
package com.quasarel.ebc.services

import com.quasarel.ebc.data.CheckInDto
import com.quasarel.ebc.data.VisitDto
import io.reactivex.Completable
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface VisitService {

  /**
   * Retrofit keeps the fixed today=true filter and appends the user id, giving for example
   * visits?today=true&wwtUserId=42.
   */
  @GET("guest-registration-api/visits?today=true")
  fun getVisit(
      @Query("wwtUserId") userId: Long): Observable<List<VisitDto>>

  @POST("guest-registration-api/check-ins")
  fun checkIn(
      @Body checkIn: CheckInDto): Completable

  /**
   * Completable carries no body, and any failure arrives through onError.
   */
  @DELETE("guest-registration-api/check-ins/{checkInId}")
  fun deleteCheckIn(@Path("checkInId") checkInId: String): Completable
}
