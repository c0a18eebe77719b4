/*
 * Screen contract that receives both note lists; loading and error calls come from
 * RequestBaseView.
 */
package com.quasarel.ebc.internalresources.goals

import com.quasarel.ebc.request.RequestBaseView

interface GoalsAndObjectivesView : RequestBaseView {
    fun setInternalEventNotes(internalNotes: List<InternalNotesListItem>)
    fun setInternalAgendaItemNotes(internalAgendaItemNotes: List<InternalNotesListItem>)
}
