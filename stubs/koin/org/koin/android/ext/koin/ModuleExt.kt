/** Stand-in for Koin 1.0's Android module extension (not served here): the context given to startKoin. */
package org.koin.android.ext.koin

import android.content.Context
import org.koin.dsl.module.Module

fun Module.androidContext(): Context = get()
