/*
 * Declares an empty open class that subclasses can extend.
 */
package com.quasarel.ebc.internalresources.customerdata

open class CustomerDataEvent
