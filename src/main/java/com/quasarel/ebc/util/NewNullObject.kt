/*
 * Creates a proxy for interface T whose every method returns null.
 */
package com.quasarel.ebc.util

import java.lang.reflect.Proxy

inline fun <reified T> newNullObject(): T {
    return Proxy.newProxyInstance(
        T::class.java.classLoader,
        arrayOf(T::class.java)
    ) { _, _, _ -> null } as T
}
