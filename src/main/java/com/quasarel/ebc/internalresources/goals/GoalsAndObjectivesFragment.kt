/*
 * Shows an event's internal notes in two lists, one for the event and one for its agenda items,
 * each with its own header and adapter. A presenter built from the event id in the arguments
 * pushes notes through the two setters. Each setter hands the notes to its adapter and then shows
 * or collapses its header. Adapter state is written in onSaveInstanceState, and the bundle kept by
 * onViewStateRestored is applied whenever a setter later gets a non-empty list.
 */
package com.quasarel.ebc.internalresources.goals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.quasarel.ebc.R
import com.quasarel.ebc.analytics.AnalyticsScreen
import com.quasarel.ebc.extensions.visible
import com.quasarel.ebc.internalresources.PagerAdaptedRequestFragment

import kotlinx.android.synthetic.main.fragment_goals_and_objectives.*

class GoalsAndObjectivesFragment:
    PagerAdaptedRequestFragment<GoalsAndObjectivesView,
        GoalsAndObjectivesPresenter>(),
    GoalsAndObjectivesView {

    companion object {
        const val EVENT_ID_KEY = "EVENT_ID_KEY"

        /**
         * The event id goes into the arguments bundle, which the fragment keeps when it is
         * recreated, so eventId can still be read afterwards.
         */
        fun newInstance(eventId: String) =
            GoalsAndObjectivesFragment().apply {
                arguments = Bundle().apply {
                    putString(EVENT_ID_KEY, eventId)
                }
            }
    }

    override val coordinatorLayoutForSnackbar: CoordinatorLayout
    get() = fragmentGoalsAndObjectives

    override val screenName: AnalyticsScreen? = null

    private val eventId: String
        get() = arguments?.getString(EVENT_ID_KEY).toString()

    private val internalEventNotesAdapter = InternalNotesAdapter()
    private val internalAgendaItemNotesAdapter = InternalNotesAdapter()
    // Stays null on a first launch; otherwise it holds the bundle from onViewStateRestored and is
    // never cleared, so every non-empty update applies the same bundle again.
    private var savedInstanceState: Bundle? = null
    // Reads eventId from the arguments, so the fragment must be built with newInstance.
    override fun createPresenter() = GoalsAndObjectivesPresenter(eventId)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_goals_and_objectives, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both lists need a layout manager as well as an adapter, or they lay out no rows.
        internalEventNotesList.adapter = internalEventNotesAdapter
        internalEventNotesList.layoutManager = LinearLayoutManager(context)

        internalAgendaItemNotesList.adapter = internalAgendaItemNotesAdapter
        internalAgendaItemNotesList.layoutManager = LinearLayoutManager(context)
    }

    override fun setInternalEventNotes(
    internalNotes: List<InternalNotesListItem>
    ) {
        internalEventNotesAdapter.setInternalNotes(internalNotes)
        // show the notes section only when there are notes
        if (internalNotes.size > 0) {
            internalEventNotesHeader.visible()
            // Height is reset to WRAP_CONTENT because an earlier empty update may have set it to
            // 0.
            internalEventNotesHeader.layoutParams = internalEventNotesHeader.layoutParams.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
            // Runs after the adapter already holds the new notes.
            savedInstanceState?.let { internalEventNotesAdapter.onRestoreInstanceState(it) }
        } else {
            // collapse the header by setting its height to 0
            val internalEventNotesHeaderParams = internalEventNotesHeader.layoutParams
            // Only the header's height changes here; its visibility and the list view are left as
            // they are.
            internalEventNotesHeaderParams.height = 0
            internalEventNotesHeader.layoutParams = internalEventNotesHeaderParams
        }
    }

    override fun setInternalAgendaItemNotes(
    internalNotes: List<InternalNotesListItem>
    )
    {
        // Works like setInternalEventNotes, but for the agenda item notes list and its header.
        internalAgendaItemNotesAdapter.setInternalNotes(internalNotes)
        // show the notes section only when there are notes
        if (internalNotes.size > 0) {
            internalAgendaItemNotesHeader.visible()
            internalAgendaItemNotesHeader.layoutParams = internalAgendaItemNotesHeader.layoutParams.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
            savedInstanceState?.let { internalAgendaItemNotesAdapter.onRestoreInstanceState(it) }
        } else {
            // collapse the header by setting its height to 0
            val internalAgendaItemNotesHeaderParams = internalAgendaItemNotesHeader.layoutParams
            internalAgendaItemNotesHeaderParams.height = 0
            internalAgendaItemNotesHeader.layoutParams = internalAgendaItemNotesHeaderParams
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both adapters write into the same outState, and this bundle comes back through
        // onViewStateRestored.
        internalEventNotesAdapter.onSaveInstanceState(outState)
        internalAgendaItemNotesAdapter.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Kept for the setters, since notes can arrive after this callback.
        this.savedInstanceState = savedInstanceState
    }

    @StringRes override fun unknownErrorStringId() = R.string.unable_to_load_goals_and_objectives
}
