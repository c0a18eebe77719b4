/*
 * Holds pager tabs keyed by title in insertion order, and serves each page's fragment and title by
 * position from that order.
 */
package com.quasarel.ebc

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class EbcPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {

    private val tabsMap: LinkedHashMap<String, Tab> = linkedMapOf()
    private val tabsList: List<Tab>
        get() = tabsMap.values.toList()

    override fun getItem(position: Int): Fragment {
        return tabsList[position].fragmentInit()
    }

    override fun getCount(): Int {
        return tabsList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabsList[position].title
    }

    fun addTabFragment(title: String, fragment: Fragment) {
        // The factory hands back the fragment given here rather than creating a new one.
        val tab=Tab(title) {
            fragment
        }
        // A repeated title is ignored, so the first tab stays and no change is signalled.
        if (!tabsMap.containsKey(title)) {
            tabsMap.put(title, tab)
            notifyDataSetChanged()
        }
    }


inner class Tab(val title: String, val fragmentInit: () -> Fragment)


}
