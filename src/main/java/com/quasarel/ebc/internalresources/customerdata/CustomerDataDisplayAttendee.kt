/*
 * Row model for one attendee: it copies display fields from the AttendeeDto, and the install
 * status and last login date from the optional customer data.
 */
package com.quasarel.ebc.internalresources.customerdata

import com.quasarel.ebc.data.AttendeeDto

import java.util.Date

/**
 * Only constructor properties, including the click lambda and inviteState, take part in equals and
 * hashCode.
 */
data class CustomerDataDisplayAttendee(
    val attendee: AttendeeDto,
    val onInviteClicked: (attendee: AttendeeDto) -> Unit,
    private val customerDataDto: CustomerDataDto? = null,
    var inviteState: InviteState = InviteState.NOT_INVITED,
) : CustomerDataDisplayItem() {
    val id: Long
    val imageUrl: String?
    val displayName: String?
    val companyName: String?
    val isVirtual: Boolean
    val isInstalled: Boolean
    val lastLoginDate: Date?

    init {
        id = attendee.id
        imageUrl = attendee.imageUrl
        displayName = attendee.displayName
        companyName = attendee.companyName
        isVirtual = attendee.isVirtual ?: false
        isInstalled = customerDataDto?.isInstalled() ?: false
        lastLoginDate = customerDataDto?.lastLoginDate
    }
}
