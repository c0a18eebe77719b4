/*
 * Wraps one PreferenceDto for editing. It exposes the DTO's fixed fields and adds a selected flag,
 * optional freeform text and an id. Freeform text is stored raw but read back with blanks turned
 * into null. That normalized value feeds equals, hashCode, toString, copy and the response from
 * getPreferenceResponse.
 */
package com.quasarel.ebc.walkthrough

import com.quasarel.ebc.data.PreferenceDto
import com.quasarel.ebc.data.PreferenceResponseDto

/*
Preference edit model - which contains a single preference/settings edit record for
a current user profile edit
 */
class PreferenceEditModel(
    private val preference: PreferenceDto,
    var selected: Boolean = false,
    freeformText: String? = null,
    val id: String? = null
) {
    /**
     * Read from preference once, at construction.
     */
    val allowsFreeformText = preference.allowsFreeformText
    val description = preference.description
    val type = preference.type
    private var freeformTextInput: String? = freeformText
    /**
     * A preference that allows freeform text gets 1 and any other gets 0.
     */
    val priority = if (allowsFreeformText) 1 else 0

    /**
     * Null, empty or blank input reads as null, so "  " reads as null while " x " comes back
     * unchanged.
     */
    var freeformText: String?
        get() =
            if (freeformTextInput.isNullOrBlank()) {
                null
            } else {
                freeformTextInput
            }
        set(value) {
            freeformTextInput = value
        }

    fun getPreferenceResponse(): PreferenceResponseDto =
        PreferenceResponseDto(id, freeformText, preference)

    val imageUrl = preference.imageUrl

    /**
     * Compares the normalized freeform text, so "" and null match; id is not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as PreferenceEditModel

        if (preference != other.preference) return false
        if (allowsFreeformText != other.allowsFreeformText) return false
        if (description != other.description) return false
        if (type != other.type) return false
        if (freeformText != other.freeformText) return false
        if (selected != other.selected) return false
        if (priority != other.priority) return false
        if (imageUrl != other.imageUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = preference.hashCode()
        result = 31 * result + allowsFreeformText.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (freeformText?.hashCode() ?: 0)
        result = 31 * result + selected.hashCode()
        result = 31 * result + priority
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PreferenceEditModel(" +
                "preference=$preference, " +
                "allowsFreeformText=$allowsFreeformText, " +
                "description='$description', " +
                "type='$type', " +
                "freeformText=$freeformText, " +
                "selected=$selected, " +
                "priority=$priority, " +
                "imageUrl=$imageUrl" +
                ")"
    }

    /**
     * Passes the normalized freeformText, so blank input becomes null in the copy.
     */
    fun copy() = PreferenceEditModel(preference, selected, freeformText, id)
}
