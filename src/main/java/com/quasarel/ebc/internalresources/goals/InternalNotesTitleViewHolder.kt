/*
 * Binds a note's title row. If the content is blank, it hides the expand icon and disables the
 * row. When the row is toggled, it swaps the chevron to match the new state.
 */
package com.quasarel.ebc.internalresources.goals

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder
import com.quasarel.ebc.R
import com.quasarel.ebc.extensions.invisible
import com.quasarel.ebc.extensions.visible

class InternalNotesTitleViewHolder(val view: View) : ParentViewHolder(view) {

    fun bind(parent: InternalNotesListItem) {
        view.findViewById<TextView>(R.id.title).text = parent.title
        // Blank content would only open an empty child row, so the row is disabled and its icon
        // hidden.
        if (parent.content.isBlank()) {
            view.findViewById<AppCompatImageView>(R.id.expandIcon).invisible()
            view.isEnabled = false

        } else {
            view.findViewById<AppCompatImageView>(R.id.expandIcon).visible()
            view.isEnabled = true
        }
    }

    override fun onExpansionToggled(collapsing: Boolean) {
        super.onExpansionToggled(collapsing)
        // The chevron shows down while collapsed and up while expanded.
        view.findViewById<AppCompatImageView>(R.id.expandIcon)
            .setImageResource(if (collapsing) R.drawable.ic_chevron_down else R.drawable.ic_chevron_up)
    }

}
