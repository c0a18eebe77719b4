@file:JvmName("ParentDtoKt")

package com.quasarel.ebc.data

/**
 * Returns the first match only. Returns null when the list is empty or nothing matches.
 */
val List<ParentDto>.event: ParentDto?
    get() = this.firstOrNull {
        it.contentType == ParentDto.EVENT
    }

val List<ParentDto>.agendaItem: ParentDto?
    get() = this.firstOrNull {
        it.contentType == ParentDto.AGENDA_ITEM
    }
