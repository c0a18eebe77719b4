/*
 * Holds two note lists, one for event notes and one for agenda item notes, plus an empty companion
 * object.
 */
package com.quasarel.ebc.internalresources.goals

data class GoalsAndObjectives(
    val internalEventNotes: List<InternalNotesListItem>,
    val internalAgendaItemNotes: List<InternalNotesListItem>) {

    companion object
}
