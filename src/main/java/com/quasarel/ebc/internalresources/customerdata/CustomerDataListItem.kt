/*
 * Sealed base for list entries, so a when over its subtypes is exhaustive.
 */
package com.quasarel.ebc.internalresources.customerdata

sealed class CustomerDataListItem
