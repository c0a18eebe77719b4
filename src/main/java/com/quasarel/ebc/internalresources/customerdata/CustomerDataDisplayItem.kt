/*
 * Sealed base type for the rows CustomerDataAdapter lists and binds.
 */
package com.quasarel.ebc.internalresources.customerdata

sealed class CustomerDataDisplayItem
