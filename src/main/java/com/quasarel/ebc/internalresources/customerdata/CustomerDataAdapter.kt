/*
 * Drives a RecyclerView that mixes company header rows and attendee rows. setCustomers replaces
 * the whole list. getItemViewType picks COMPANY or ATTENDEE for each item, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder casts both back to fill the row.
 */
package com.quasarel.ebc.internalresources.customerdata

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quasarel.ebc.R

class CustomerDataAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val collection: ArrayList<CustomerDataDisplayItem> = ArrayList()
    override fun getItemCount(): Int {
        return collection.size
    }

    /**
     * Any item that is not a CustomerDataDisplayCompany counts as ATTENDEE, and onBindViewHolder
     * then casts it to CustomerDataDisplayAttendee.
     */
    override fun getItemViewType(position: Int): Int {
        return when (collection[position]) {
            is CustomerDataDisplayCompany -> COMPANY
            else -> ATTENDEE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            COMPANY -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.separated_header, parent, false)
                CompanyViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_customer_data, parent, false)
                AttendeeViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            COMPANY -> (holder as CompanyViewHolder).bind(collection[position] as CustomerDataDisplayCompany)
            ATTENDEE -> (holder as AttendeeViewHolder).bind(collection[position] as CustomerDataDisplayAttendee)
        }
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list don't
     * show until the next call; every row is then redrawn.
     */
    fun setCustomers(customers: List<CustomerDataDisplayItem>) {
        collection.clear()
        collection.addAll(customers)
        notifyDataSetChanged()
    }

    companion object {
        private const val COMPANY = 0
        private const val ATTENDEE = 1
    }

}
