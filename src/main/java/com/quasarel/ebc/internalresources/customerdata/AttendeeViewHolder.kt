/*
 * Fills one attendee row of the customer-data list from a CustomerDataDisplayAttendee: the avatar,
 * the name, a virtual marker, the install status with the last launch date, and the invite button.
 * CustomerDataAdapter inflates the row and calls bind for each position it shows. One holder is
 * reused for many attendees, so bind must set every view on each call.
 */
package com.quasarel.ebc.internalresources.customerdata

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quasarel.ebc.R
import com.quasarel.ebc.extensions.disable
import com.quasarel.ebc.extensions.enable
import com.quasarel.ebc.extensions.gone
import com.quasarel.ebc.extensions.visible
import com.quasarel.ebc.ui.ImageHelper
import com.quasarel.ebc.ui.ImageHelperProvider
import com.quasarel.ebc.util.DateFormatter

class AttendeeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val name: TextView = view.findViewById(R.id.name)
    private val notInstalled: TextView = view.findViewById(R.id.notInstalled)
    private val inviteButton: Button = view.findViewById(R.id.inviteButton)
    private val virtualIcon: ImageView = view.findViewById(R.id.virtualIcon)
    private val avatar = view.findViewById<ImageView>(R.id.avatar)
    private val loginDate = view.findViewById<TextView>(R.id.loginDate)

    /**
     * Shared helper taken from the provider; it gets the image URL, the attendee's initials and
     * the avatar view to fill.
     */
    private val imageHelper: ImageHelper = ImageHelperProvider.imageHelper
    private val dateFormatter = DateFormatter()
    fun bind(attendee: CustomerDataDisplayAttendee) {
        imageHelper.setUserImage(attendee.imageUrl, attendee.attendee.initials, avatar)
        name.text = attendee.displayName
        if (attendee.isVirtual) {
            virtualIcon.visible()
        } else {
            virtualIcon.gone()
        }
        // Both branches set the visibility of both views, so a recycled row never keeps the
        // previous attendee's install state.
        if (attendee.isInstalled) {
            notInstalled.gone()
            loginDate.visible()
            val formattedDate = dateFormatter.getAbbreviatedMonthAndDay(attendee.lastLoginDate)
            loginDate.text = loginDate.context.getString(R.string.launched, formattedDate)
        } else {
            notInstalled.visible()
            loginDate.gone()
        }
        when (attendee.inviteState) {
            InviteState.INVITED -> inviteButton.disable()
            InviteState.NOT_INVITED -> inviteButton.enable()
            InviteState.LOADING -> inviteButton.disable()
            else -> {
            }
        }

        // Replaces any earlier listener, so a recycled row reports clicks for the attendee it now
        // shows.
        inviteButton.setOnClickListener {
            attendee.onInviteClicked(attendee.attendee)
        }
    }
}
