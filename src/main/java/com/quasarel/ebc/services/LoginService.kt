package com.quasarel.ebc.services

import com.quasarel.ebc.data.AuthorizationDto
import com.quasarel.ebc.data.CredentialsDto
import com.quasarel.ebc.data.ExclusionListDto
import com.quasarel.ebc.data.PinNotificationDto
import io.reactivex.Completable
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Login server API, relative to AppConfig.servicesBaseUrl; sent without a bearer token.
 */
interface LoginService {

  @POST("login")
  fun login(@Body credentials: CredentialsDto): Call<AuthorizationDto>

  @POST("login/pin")
  fun pinLogin(@Body credentials: CredentialsDto): Call<AuthorizationDto>

  /**
   * Trades the refresh token for a new token pair; the old pair stops working.
   */
  @POST("login/refresh")
  fun refreshToken(@Body credentials: CredentialsDto): Call<AuthorizationDto>

  /**
   * Asks the server to send the user a magic link holding a new pin.
   */
  @POST("login/magic-link")
  fun requestMagicLink(@Body pinNotification: PinNotificationDto): Completable

  @GET("login/exclusion-list")
  fun checkExclusionList(@Query("email") email: String): Observable<ExclusionListDto>
}
