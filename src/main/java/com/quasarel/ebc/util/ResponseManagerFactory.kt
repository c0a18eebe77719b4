/*
 * Holds one eagerly created ResponseManager that all callers share.
 */
package com.quasarel.ebc.util

object ResponseManagerFactory {

    val responseManager: ResponseManager = ResponseManager()
}
