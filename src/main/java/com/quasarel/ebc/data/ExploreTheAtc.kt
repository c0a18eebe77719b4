/*
 * List item whose name, icon and color default to app resource ids.
 */
package com.quasarel.ebc.data

import com.quasarel.ebc.R

data class ExploreTheAtc(
        val nameId: Int = R.string.explore_the_atc,
        val iconId: Int = R.drawable.ic_atc_labs,
        val colorId: Int = R.color.lightning_yellow
) : AtcLabsItem
