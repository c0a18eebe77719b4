/*
 * Child row of a title row: shows one note's content string in the notes text view.
 */
package com.quasarel.ebc.internalresources.goals

import android.view.View
import android.widget.TextView
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder
import com.quasarel.ebc.R

class InternalNotesViewHolder(val view: View) : ChildViewHolder(view) {

    fun bind(internalNotes: String) {
        view.findViewById<TextView>(R.id.notes).text = internalNotes
    }
}
