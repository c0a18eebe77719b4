/**
 * Stand-in for Koin 1.0's Android extensions (not served here): startKoin from the application,
 * and get / inject (resolved on first use) from any Android component.
 */
package org.koin.android.ext.android

import android.content.ComponentCallbacks
import android.content.Context
import org.koin.core.Koin
import org.koin.core.parameter.ParameterList
import org.koin.dsl.module.Module

fun ComponentCallbacks.startKoin(androidContext: Context, modules: List<Module>) {
    Koin.start(androidContext, modules)
}

inline fun <reified T : Any> ComponentCallbacks.get(
    name: String = "",
    noinline parameters: () -> ParameterList = { ParameterList() }
): T = Koin.current().get(T::class, name, parameters())

inline fun <reified T : Any> ComponentCallbacks.inject(
    name: String = "",
    noinline parameters: () -> ParameterList = { ParameterList() }
): Lazy<T> = lazy { get<T>(name, parameters) }
