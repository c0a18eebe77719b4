/*
 * Holds one person's profile as an immutable data class: identifiers, display names and initials,
 * optional contact and organization details, an internal flag and a list of expert topics.
 */
package com.quasarel.ebc.data

data class PersonDto(
        val id: Long,
        val userName: String,
        val fullName: String,
        val firstName: String?,
        val lastName: String?,
        val initials: String,
        val imageUrl: String?,
        val title: String?,
        val organization: String?,
        val phoneNumber: String?,
        val email: String?,
        val biography: String?,
        val internal: Boolean,
        val expertTopics: List<ExpertTopic>
) {
    companion object {
        const val UNKNOWN_COMPANY = "Unknown Company"
    }
}
