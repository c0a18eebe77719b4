/*
 * A company entry in the customer-data list, holding only its name.
 */
package com.quasarel.ebc.internalresources.customerdata

data class CustomerDataCompany(
    val name: String
) : CustomerDataListItem() {
    companion object {
    }
}
