/*
 * Declares the corporate events HTTP API for Retrofit, which turns each annotated method into a
 * request. {name} segments are filled from @Path arguments, @Query arguments become query
 * parameters, and @Body objects are serialised by the converter the factory installs. The return
 * types are cold RxJava2 types, so nothing is sent until a caller subscribes. Observable and
 * Single emit the parsed body, and Completable only signals success or failure. The attachment
 * lists come wrapped in Response so that the caller sees the HTTP status itself.
 */
package com.quasarel.ebc.services

import com.quasarel.ebc.data.AgendaItemDto
import com.quasarel.ebc.data.AttachmentDto
import com.quasarel.ebc.data.AttachmentPayloadDto
import com.quasarel.ebc.data.ContactDto
import com.quasarel.ebc.data.EventDto
import com.quasarel.ebc.data.EventWrapper
import com.quasarel.ebc.data.PreferenceDto
import com.quasarel.ebc.data.PreferenceResponseDto
import com.quasarel.ebc.data.UserDto
import com.quasarel.ebc.data.UserListWrapper
import com.quasarel.ebc.internalresources.customerdata.CustomerDataDto
import com.quasarel.floorplanview.dto.FloorPlanContainerDto
import com.quasarel.floorplanview.dto.FloorPlanDto
import com.quasarel.floorplanview.dto.RackAssetDto
import com.quasarel.floorplanview.dto.RackPreviewDto
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Corporate events API, relative to AppConfig.customerEngagementBaseUrl; every call goes out with
 * the session's bearer token.
 */
interface CustomerEngagementService {

  @GET("events/{eventId}")
  fun getEvent(@Path("eventId") eventId: String): Observable<EventDto>

  /**
   * The include parameter is fixed in the path string, and the id is still filled into {eventId}.
   */
  @GET("events/{eventId}?include=participants")
  fun getEventWithParticipants(@Path("eventId") eventId: String): Observable<EventDto>

  /**
   * statuses is a comma-separated list of event statuses, e.g. "published,draft".
   */
  @GET("users/{userId}/events")
  fun getEventsForUser(@Path("userId") userId: String, @Query("status") statuses: String): Observable<EventWrapper>

  @GET("users/{userId}/events/upcoming")
  fun getUpcomingEventsForUser(@Path("userId") userId: String): Observable<EventWrapper>

  @GET("events/{eventId}/agenda-items/{agendaItemId}")
  fun getAgendaItem(@Path("eventId") eventId: String, @Path("agendaItemId") agendaItemId: String): Observable<AgendaItemDto>

  /**
   * Unlike most calls here, a non-2xx status does not fail the Single. It emits the Response,
   * whose body is then null, and only a network or conversion failure ends in an error.
   */
  @GET("events/{eventId}/attachments")
  fun getCorporateEventAttachmentsForEvent(@Path("eventId") eventId: String): Single<Response<AttachmentPayloadDto>>

  @GET("agenda-items/{agendaItemId}/attachments")
  fun getCorporateEventAttachmentsForAgendaItem(@Path("agendaItemId") agendaItemId: String): Single<Response<AttachmentPayloadDto>>

  /**
   * resourceType is "corporate-event" or "agenda-item"; the part is the file.
   */
  @Multipart
  @POST("attachments/{resourceType}/{resourceId}")
  fun uploadAttachment(
      @Path("resourceType") resourceType: String,
      @Path("resourceId") resourceId: String,
      @Part file: MultipartBody.Part): Observable<AttachmentDto>

  /**
   * The Completable completes on a 2xx status and errors with an HttpException otherwise, and any
   * response body is ignored.
   */
  @DELETE("attachments/{attachmentId}")
  fun deleteAttachment(@Path("attachmentId") attachmentId: String): Completable

  @POST("events/{eventId}/participants/{attendeeId}/invitation")
  fun inviteUser(@Path("eventId") eventId: String, @Path("attendeeId") attendeeId: String): Completable

  /**
   * The users with the given id: one, or none for an unknown id.
   */
  @GET("contacts")
  fun getContacts(@Query("wwtUserId") userId: Long): Observable<List<UserDto>>

  /**
   * Retrofit URL-encodes the query value, so a search containing spaces or symbols can be passed
   * as typed.
   */
  @GET("users")
  fun getUsers(@Query("search") query: String): Observable<UserListWrapper>

  /**
   * userIds is comma-separated, e.g. "3,7".
   */
  @GET("customer-data")
  fun getCustomerData(@Query("userIds") userIds: String): Observable<List<CustomerDataDto>>

  @get:GET("preferences")
  val systemPreferences: Observable<List<PreferenceDto>>

  /**
   * Here userId is a Long, while the event routes take String ids. Both are written into the path
   * as their string form.
   */
  @PUT("users/{userId}")
  fun updateUserById(@Path("userId") userId: Long, @Body user: UserDto): Completable

  @POST("users/{userId}/contacts")
  fun addContact(@Path("userId") userId: Long, @Body contact: ContactDto): Completable

  @PUT("users/{userId}/contacts/{contactId}")
  fun updateContactById(@Path("userId") userId: Long, @Path("contactId") contactId: String, @Body contact: ContactDto): Completable

  @DELETE("users/{userId}/contacts/{contactId}")
  fun deleteUserContact(@Path("userId") userId: Long, @Path("contactId") contactId: String): Completable

  @POST("users/{userId}/preferences")
  fun addPreference(@Path("userId") userId: Long, @Body preferenceResponse: PreferenceResponseDto): Completable

  @PUT("users/{userId}/preferences/{preferenceId}")
  fun updatePreferenceById(
      @Path("userId") userId: Long,
      @Path("preferenceId") preferenceId: String,
      @Body preferenceResponse: PreferenceResponseDto): Completable

  @DELETE("users/{userId}/preferences/{preferenceId}")
  fun deleteUserPreference(@Path("userId") userId: Long, @Path("preferenceId") preferenceId: String): Completable

  /**
   * The caller builds the avatar part, including its form name and media type.
   */
  @Multipart
  @POST("users/{userId}/avatar")
  fun saveUserAvatar(@Path("userId") userId: Long, @Part file: MultipartBody.Part): Completable

  @GET("floor-plans")
  fun getFloorPlans(): Observable<FloorPlanContainerDto>

  @GET("floor-plans/{floorPlanId}")
  fun getFloorPlanById(@Path("floorPlanId") floorPlanId: String): Observable<FloorPlanDto>

  @GET("racks/{rackId}/preview")
  fun getRackPreviewByRackId(@Path("rackId") rackId: Int): Observable<RackPreviewDto>

  @GET("racks/{rackId}/assets")
  fun getRackAssetsByRackId(@Path("rackId") rackId: Int): Observable<List<RackAssetDto>>
}
