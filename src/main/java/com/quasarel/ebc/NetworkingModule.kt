/*
 * Koin module that provides named io and main-thread RxJava schedulers as factories, plus one
 * shared Retrofit instance named authorized, built on the app base URL with Gson conversion and
 * the authorized OkHttp client.
 */
package com.quasarel.ebc

import com.quasarel.ebc.network.AuthorizedOkHttpSingleton
import com.quasarel.ebc.network.GsonFactory
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.koin.dsl.module.Module
import org.koin.dsl.module.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

val networkingModule: Module = module {
    factory<Scheduler>("io") { Schedulers.io() }
    factory<Scheduler>("mainThread") { AndroidSchedulers.mainThread() }
    single("authorized") { Retrofit.Builder()
            .baseUrl(AppConfig.baseUrl)
            .addConverterFactory(GsonFactory.gsonConverterFactory)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(get<Scheduler>("io")))
            .client(AuthorizedOkHttpSingleton.client)
            .build() }
}
