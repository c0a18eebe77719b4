/*
 * Null and non-null checks callable as extensions on any nullable value.
 */
package com.quasarel.ebc.utils

public fun Any?.isNull(): Boolean = this == null

public fun Any?.isNonNull(): Boolean = !isNull()
