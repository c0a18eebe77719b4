/*
 * Receives messages that ResponseManager delivers, split into success and failure.
 */
package com.quasarel.ebc.util

interface ResponseManagerListener {
    fun success(message: String)
    fun failure(message: String)
}
