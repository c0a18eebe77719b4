/*
 * Expandable list adapter where each InternalNotesListItem is a title row and its content is the
 * single child row. The same mutable list is handed to the superclass, so setInternalNotes changes
 * it in place and then sends range notifications, instead of replacing the list.
 */
package com.quasarel.ebc.internalresources.goals

import android.view.ViewGroup
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem
import com.quasarel.ebc.R
import com.quasarel.ebc.extensions.inflate

/**
 * This list is the same object the superclass renders from. Reassigning it would leave the
 * superclass on the old list.
 */
class InternalNotesAdapter(
    private val parentListNote: MutableList<InternalNotesListItem> = mutableListOf()
) :
    ExpandableRecyclerAdapter<InternalNotesTitleViewHolder, InternalNotesViewHolder>(
        parentListNote
    ) {

    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup): InternalNotesTitleViewHolder {
        return InternalNotesTitleViewHolder(
            parentViewGroup.inflate(
                R.layout.internal_notes_title_list_item,
                false
            )
        )
    }

    override fun onBindChildViewHolder(
        childViewHolder: InternalNotesViewHolder,
        position: Int,
        childListItem: Any?
    ) {
        // Children are Strings because InternalNotesListItem returns listOf(content) as its child
        // list.
        childViewHolder.bind(childListItem as String)
    }

    override fun onBindParentViewHolder(
        parentViewHolder: InternalNotesTitleViewHolder,
        position: Int,
        parentListItem: ParentListItem
    ) {
        parentViewHolder.bind(parentListItem as InternalNotesListItem)
    }

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup): InternalNotesViewHolder {
        return InternalNotesViewHolder(childViewGroup.inflate(R.layout.internal_notes_list_item, false))
    }

    // Replaces the notes; the earlier ones are announced as removed, the new ones as inserted
    fun setInternalNotes(internalNotes: List<InternalNotesListItem>) {
        // The size must be read before clear(), which sets it to 0.
        val sizeBeforeChange = parentListNote.size
        parentListNote.clear()
        parentListNote.addAll(internalNotes)
        // For example, replacing 2 old notes with 3 new ones sends removal of range 0..2 first,
        // then insertion of 3. With no earlier notes, only the insertion is sent.
        if (sizeBeforeChange > 0) notifyParentItemRangeRemoved(0, sizeBeforeChange)
        // For example, 3 notes given inserts a range starting at 0 with count 3.
        notifyParentItemRangeInserted(0, parentListNote.size)
    }
}
