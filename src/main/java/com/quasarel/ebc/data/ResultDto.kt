/*
 * Wraps one value in a result field, and out T makes the wrapper covariant.
 */
package com.quasarel.ebc.data

data class ResultDto<out T>(
    val result: T
)
