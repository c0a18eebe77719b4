/*
 * Holds the wwtId value nested under a record's id field.
 */
package com.quasarel.ebc.internalresources.customerdata

data class CustomerDataIdDto (
    val wwtId: Long
)
