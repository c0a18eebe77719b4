/*
 * Exposes an AttendeeDto's display fields as values captured once at construction, including its
 * derived name, initials and company.
 */
package com.quasarel.ebc.data

data class Attendee(
    private val user: AttendeeDto,
) : CompanyViewAttendee {
    val id = user.id
    val imageUrl = user.imageUrl
    val title = user.title
    val displayName: String = user.displayName
    val initials: String = user.initials
    val companyName: String = user.companyName
    val isVirtual: Boolean? = user.isVirtual
}
