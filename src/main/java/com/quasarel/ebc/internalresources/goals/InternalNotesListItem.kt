/*
 * Note with a title and content: an expandable parent whose single child is its content, collapsed
 * at start.
 */
package com.quasarel.ebc.internalresources.goals

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem

data class InternalNotesListItem(val title: String, val content: String) : ParentListItem {

    override fun getChildItemList(): List<String> {
        return listOf(content)
    }

    override fun isInitiallyExpanded(): Boolean {
        return false
    }
}
