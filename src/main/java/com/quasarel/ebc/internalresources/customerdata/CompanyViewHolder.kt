/*
 * Shows a company name as a header row; CustomerDataAdapter inflates separated_header for it and
 * calls bind for each company item.
 */
package com.quasarel.ebc.internalresources.customerdata

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quasarel.ebc.R

class CompanyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val companyName: TextView = view.findViewById(R.id.headerText)

    fun bind(company: CustomerDataDisplayCompany) {
        companyName.text = company.name
    }
}
