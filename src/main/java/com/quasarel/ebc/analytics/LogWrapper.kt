/*
 * Abstracts Android logging so the analytics code can run without Log.
 */
package com.quasarel.ebc.analytics

interface LogWrapper {
    fun v(tag: String, msg: String): Int
    fun e(tag: String, msg: String): Int
    fun e(tag: String, msg: String, throwable: Throwable): Int
}
