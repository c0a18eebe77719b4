/*
 * A company header row; CustomerDataAdapter shows it with CompanyViewHolder.
 */
package com.quasarel.ebc.internalresources.customerdata

data class CustomerDataDisplayCompany(
    val name: String
) : CustomerDataDisplayItem()
