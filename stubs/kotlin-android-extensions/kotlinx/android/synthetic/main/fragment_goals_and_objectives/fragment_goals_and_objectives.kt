/**
 * Stand-in for the kotlin-android-extensions plugin's generated accessors (not served here):
 * the views of layout `fragment_goals_and_objectives` by their ids, on a Fragment, looked up in its view.
 */
package kotlinx.android.synthetic.main.fragment_goals_and_objectives

import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.quasarel.ebc.R

val Fragment.fragmentGoalsAndObjectives: CoordinatorLayout
    get() = requireView().findViewById(R.id.fragmentGoalsAndObjectives)

val Fragment.internalEventNotesHeader: TextView
    get() = requireView().findViewById(R.id.internalEventNotesHeader)

val Fragment.internalEventNotesList: RecyclerView
    get() = requireView().findViewById(R.id.internalEventNotesList)

val Fragment.internalAgendaItemNotesHeader: TextView
    get() = requireView().findViewById(R.id.internalAgendaItemNotesHeader)

val Fragment.internalAgendaItemNotesList: RecyclerView
    get() = requireView().findViewById(R.id.internalAgendaItemNotesList)
