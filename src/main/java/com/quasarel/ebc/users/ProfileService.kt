/*
 * A Retrofit interface whose one call fetches a person's profile by numeric id as an RxJava
 * Observable.
 */
package com.quasarel.ebc.users

import com.quasarel.ebc.data.PersonDto

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path

interface ProfileService {
    @GET("corpsite/profiles/{userId}")
    fun getPersonById(@Path("userId") userId: Long): Observable<PersonDto>
}
