/*
 * Wraps an AttendeeDto with optional customer data for the list, copying its fields at
 * construction and filling in defaults where values are missing.
 */
package com.quasarel.ebc.internalresources.customerdata

import com.quasarel.ebc.data.AttendeeDto

data class CustomerDataAttendee(
    val attendee: AttendeeDto,
    val customerDataDto: CustomerDataDto? = null,
) : CustomerDataListItem() {
    val id: Long
    val imageUrl: String?
    val displayName: String?
    val companyName: String?
    val isVirtual: Boolean
    val isInstalled: Boolean
    var inviteState: InviteState

    init {
        id = attendee.id
        imageUrl = attendee.imageUrl
        displayName = attendee.displayName
        companyName = attendee.companyName
        // A null isVirtual and a missing customerDataDto both read as false; inviteState always
        // starts as NOT_INVITED and may be changed later.
        isVirtual = attendee.isVirtual ?: false
        isInstalled = customerDataDto?.isInstalled() ?: false
        inviteState = InviteState.NOT_INVITED
    }

    companion object {

    }
}
